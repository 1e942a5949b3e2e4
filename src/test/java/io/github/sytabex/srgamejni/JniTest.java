package io.github.sytabex.srgamejni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class JniTest {

    @Test
    public void clipboardRoundTripsThroughTheGameActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        assertSame(activity, Jni.GetGameActivity());

        Jni jni = Jni.GetInstance();
        assertEquals("", jni.FromSystemClipboard());
        jni.ToSystemClipboard("guild 42");
        assertEquals("guild 42", jni.FromSystemClipboard());
    }

    @Test
    public void pickedAndCroppedPhotoIsSavedAndItsPathSentToUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Jni.GetInstance().PickPhoto();

            // The album pick, through JumpActivity; the user picks an image.
            JumpActivity album = Robolectric.buildActivity(JumpActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(album.isFinishing());

            // The crop of the picked image, through a second JumpActivity; the crop returns a bitmap.
            JumpActivity crop = Robolectric.buildActivity(JumpActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            Intent cropRequest = shadowOf(crop).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", cropRequest.getAction());
            assertEquals(picked, cropRequest.getData());
            shadowOf(crop).receiveResult(cropRequest, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        } finally {
            System.setOut(original);
        }

        String prefix = "UnitySendMessage PlatformCallReceiver OnPhotoBack ";
        String line = out.toString().lines().filter(l -> l.startsWith(prefix)).findFirst().orElse("");
        String path = line.substring(Math.min(line.length(), prefix.length()));
        assertTrue(line, path.endsWith("/Android/data/" + activity.getPackageName() + "/files/images/temp.png"));
        assertTrue(new File(path).length() > 0);
    }
}
