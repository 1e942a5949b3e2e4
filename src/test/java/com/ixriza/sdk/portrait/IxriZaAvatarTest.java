package com.ixriza.sdk.portrait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.media.CropScreen;
import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.ixriza.stubs.server.StandInServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * The avatar jobs as Unity starts them on the game activity (UnityPlayerActivity's _initAvatarSize,
 * _captureAvatar, _pickAvatar, _getAvatarUrl, _reportAvatar, _getLatestAvatarInfo, and its
 * onActivityResult handing every result to onAvatarResult), against the stand-in avatar server.
 * The camera and gallery apps are played by the test, as the user's device would answer; uCrop's
 * crop screen runs, and the user crops there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = CropScreen.SelfSetMatrix.class)
public class IxriZaAvatarTest {

    private StandInServer server;
    private Application app;
    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    private SubmitAvatarResp submitted;

    /** What UnityPlayerActivity's SubmitAvatarCallback forwards to Unity. */
    private final OnSubmitAvatarCallback unity = new OnSubmitAvatarCallback() {
        @Override
        public void onSuccess(SubmitAvatarResp resp) {
            submitted = resp;
            answers.add("success");
        }

        @Override
        public void onError(int code) {
            answers.add("error " + code);
        }

        @Override
        public void onUploading() {
            answers.add("uploading");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        SDKConfig.UrlHostConfig avatar = new SDKConfig.UrlHostConfig();
        avatar.name = SdkHttpUrlManager.AVATAR;
        avatar.url = server.url();
        avatar.retryUrl = server.url();
        SdkHttpUrlManager.init(Collections.singletonList(avatar));
        // singletons of earlier tests: the permission manager's Application, the settings' server
        forget(PermissionManager.class, "INSTANCE");
        forget(IxriZaAvatar.class, "avatarDomain");
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IxriZaAvatar.init(200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * _captureAvatar: the user allows camera and storage, takes a photo, crops it; the crop is
     * uploaded and Unity hears uploading, then the server's answer. A result of another request
     * (a purchase) arriving meanwhile is not the avatar's. The next change is frozen.
     */
    @Test
    public void captureUploadsTheCroppedPhotoThenTheAvatarIsFrozen() throws Exception {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        IxriZaAvatar.captureAvatar(activity, unity);

        answerPermissions(PackageManager.PERMISSION_GRANTED);

        // the camera app writes the photo where it was asked to
        ShadowActivity.IntentForResult camera = nextRequest();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = jpeg(640, 480);
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        IxriZaAvatar.onAvatarResult(activity, camera.requestCode, Activity.RESULT_OK, null);

        byte[] cropped = crop(photo);
        IxriZaAvatar.onAvatarResult(activity, 10001, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), answers);
        IxriZaAvatar.onAvatarResult(activity, UCrop.REQUEST_CROP, Activity.RESULT_OK, cropResult);

        await(() -> answers.size() == 2, () -> null);
        assertEquals(List.of("uploading", "success"), answers);
        assertTrue(submitted.getAvatarUrl().startsWith(server.url() + "avatar/file/"));
        assertEquals(1, submitted.getStatus());
        assertEquals(60, submitted.getFrozenTimes());
        assertTrue(submitted.getUploadTime() > 0);
        try (InputStream in = new URL(submitted.getAvatarUrl()).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IxriZaAvatar.pickAvatar(activity, unity);
        await(() -> answers.size() == 3, () -> null);
        assertEquals("error " + MediaConstants.ERROR_CODE_CAN_NOT_CAPTURE, answers.get(2));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    /**
     * _pickAvatar from the gallery, then the avatar's address, a report of it and of an unknown
     * picture, and the latest avatar's state; a camera the user refuses gives its code.
     */
    @Test
    public void pickedAvatarCanBeFoundReportedAndReadBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IxriZaAvatar.pickAvatar(activity, unity);
        ShadowActivity.IntentForResult gallery = nextRequest();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File chosen = new File(app.getFilesDir(), "chosen.jpg");
        byte[] picture = jpeg(300, 300);
        Files.write(chosen.toPath(), picture);
        IxriZaAvatar.onAvatarResult(activity, gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        crop(picture);
        IxriZaAvatar.onAvatarResult(activity, UCrop.REQUEST_CROP, Activity.RESULT_OK, cropResult);
        await(() -> submitted != null, () -> null);
        String avatarUrl = submitted.getAvatarUrl();

        // _getAvatarUrl: the settings' avatar domain followed by the key
        String key = avatarUrl.substring((server.url() + "avatar/file/").length());
        assertEquals(avatarUrl, IxriZaAvatar.getAvatarUrl(key));

        List<String> reports = new ArrayList<>();
        IxriZaAvatar.reportAvatar(avatarUrl, report(reports));
        IxriZaAvatar.reportAvatar(server.url() + "avatar/file/unknown.jpg", report(reports));
        await(() -> reports.size() == 2, () -> null);
        assertTrue(reports.contains("reported"));
        assertTrue(reports.contains("error " + MediaConstants.ERROR_CODE_REPORT_PICTURE_NOPASS));

        List<GetLatestAvatarInfoResp> latest = new ArrayList<>();
        IxriZaAvatar.getLatestAvatarInfo(new GetLatestAvatarInfoCallback() {
            @Override
            public void onSuccess(GetLatestAvatarInfoResp resp) {
                latest.add(resp);
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("error " + code);
            }
        });
        await(() -> !latest.isEmpty(), () -> null);
        assertEquals(2, latest.get(0).getStatus());
        assertEquals(submitted.getUploadTime(), latest.get(0).getUploadTime());

        IxriZaAvatar.captureAvatar(activity, unity);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("error " + MediaConstants.ERROR_CODE_LACK_CAMERA_PERMISSION, answers.get(answers.size() - 1));
    }

    private Intent cropResult;

    /**
     * The crop screen the game asked for (uCrop's, square, at most 200 pixels a side) on the
     * source picture; the user crops it there. Keeps the screen's result and returns the crop.
     */
    private byte[] crop(byte[] source) throws Exception {
        ShadowActivity.IntentForResult crop = nextRequest();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(200, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0f);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0f);
        try (InputStream in = app.getContentResolver().openInputStream(crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            assertArrayEquals(source, in.readAllBytes());
        }
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropResult = CropScreen.crop(screen);
        return Files.readAllBytes(new File(UCrop.getOutput(cropResult).getPath()).toPath());
    }

    /**
     * The next activity the game activity started for a result, leaving out the activities
     * started without one and the permission requests (which the shadows record in the same list);
     * waits for it while the main looper runs.
     */
    private ShadowActivity.IntentForResult nextRequest() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } else if (next.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no activity started");
    }

    /** The user answers PermissionActivity's request: allows or refuses all it asks. */
    private void answerPermissions(int answer) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!PermissionActivity.class.getName().equals(started.getComponent() == null ? null
                : started.getComponent().getClassName()));
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private static OnReportAvatarCallback report(List<String> reports) {
        return new OnReportAvatarCallback() {
            @Override
            public void onSuccess() {
                reports.add("reported");
            }

            @Override
            public void onError(int code) {
                reports.add("error " + code);
            }
        };
    }

    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            image.setRGB(x, x * height / width, 0xFF8800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most), then takes the value. */
    private static <T> T await(BooleanSupplier condition, Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }
}
