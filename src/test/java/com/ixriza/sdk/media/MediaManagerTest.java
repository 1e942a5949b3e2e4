package com.ixriza.sdk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MediaManager's video pick and its guards, and PermissionChecker's answers (the avatar's picture
 * pick, capture and crop run in portrait's IxriZaAvatarTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = PermissionManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The gallery's video within the limits (10 s) reaches the callback as a copy; a cancelled pick
     * and a longer one reach its error side, the longer one with the reason shown to the user.
     */
    @Test
    public void pickedVideoWithinTheLimitsIsHandedOverAsACopy() throws Exception {
        OnVideoCompressCallback callback = new OnVideoCompressCallback() {
            @Override
            public void onCompressSuccess(String videoPath) {
                results.add(videoPath);
            }

            @Override
            public void onError(int code) {
                results.add("error " + code);
            }
        };
        MediaManager.pickVideo(activity, callback);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaConstants.REQUEST_CODE_CHOOSE_VIDEO, gallery.requestCode);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());

        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Uri shortClip = video("short.mp4", clip, "8000");
        Uri longClip = video("long.mp4", clip, "20000");
        MediaManager.onMediaResult(activity, MediaConstants.REQUEST_CODE_CHOOSE_VIDEO, Activity.RESULT_CANCELED, null);
        MediaManager.onMediaResult(activity, MediaConstants.REQUEST_CODE_CHOOSE_VIDEO, Activity.RESULT_OK, new Intent().setData(longClip));
        assertEquals("The video must be at most 10 seconds long.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("error " + MediaConstants.ERROR_CODE_CROP, "error " + MediaConstants.ERROR_MAX_TIME), results);
        results.clear();
        MediaManager.onMediaResult(activity, MediaConstants.REQUEST_CODE_CHOOSE_VIDEO, Activity.RESULT_OK, new Intent().setData(shortClip));

        long deadline = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        File copy = new File(results.get(0));
        assertEquals(new File(app.getCacheDir(), "video"), copy.getParentFile());
        assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Nothing starts without an activity or without a callback to answer; the camera-and-storage
     * check names the permission the user refused.
     */
    @Test
    public void guardsAndPermissionAnswers() {
        OnPictureSelectCallback callback = new OnPictureSelectCallback() {
            @Override
            public void OnCropSuccess(Uri uri) {
                results.add("cropped " + uri);
            }

            @Override
            public void onError(int code) {
                results.add("error " + code);
            }
        };
        MediaManager.pickAvatar(activity, null);
        MediaManager.captureAvatar(null, callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionChecker.checkCameraAndStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(String permission) {
                results.add("denied " + permission);
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals(List.of("denied " + Manifest.permission.WRITE_EXTERNAL_STORAGE), results);
    }

    /** A video file with what the media framework reads from it. */
    private Uri video(String name, byte[] bytes, String durationMs) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        Uri uri = Uri.fromFile(file);
        DataSource source = DataSource.toDataSource(activity, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        return uri;
    }
}
