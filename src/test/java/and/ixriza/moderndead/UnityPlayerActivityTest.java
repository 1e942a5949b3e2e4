package and.ixriza.moderndead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.onemt.moderndead.iap.IabDef;
import and.onemt.moderndead.iap.InAppPurchaseManager;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.media.CropScreen;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.stubs.server.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The game's start as Android and Unity make it: the launcher activity of the manifest, after the
 * manifest's Application; then what the activity hands on to the player and to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** A player that writes down what the activity hands it. */
    static class RecordingPlayer extends UnityPlayer {
        final List<String> calls = new ArrayList<>();

        RecordingPlayer(Activity activity) {
            super(activity);
        }

        @Override public void start() { calls.add("start"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void quit() { calls.add("quit"); }
        @Override public void lowMemory() { calls.add("lowMemory"); }
        @Override public void configurationChanged(Configuration config) { calls.add("configuration " + config.orientation); }
        @Override public void windowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }

        @Override
        public boolean injectEvent(InputEvent event) {
            calls.add(event instanceof KeyEvent ? "key " + ((KeyEvent) event).getAction()
                    : "motion " + ((MotionEvent) event).getAction());
            return true;
        }
    }

    /**
     * MyApplication first (the device language kept), then the launcher activity: purchase manager,
     * the player as the whole content, storage asked on the permission screen and granted, the SDK
     * prepared and started with every module of the config asset, the account listener set.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void launcherStartsTheGameThenTheSdk() throws Exception {
        try (GameHost host = GameHost.launch()) {
            assertTrue(host.app instanceof MyApplication);
            assertEquals("fr-FR", MyApplication.SystemLanguage);

            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            assertSame(game, UnityPlayerActivity.Instance);
            assertNotNull(InAppPurchaseManager.Instance);
            ViewGroup content = game.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            assertSame(game.mUnityPlayer, content.getChildAt(0));
            assertSame(game, UnityPlayer.currentActivity);
            // the launch screen came and went
            assertNull(game.getWindow().getDecorView().findViewById(com.ixriza.sdk.launch.R.id.omt_sdk_launch_view));

            assertEquals(PermissionActivity.class.getName(), host.started.get(0).getComponent().getClassName());
            assertSame(game, IxriZaCore.getGameActivity());
            assertTrue(requested(host.server, "/getServerConfig"));
            assertSame(game.mMyNativeActivity, UserCallbackManager.getInstance().getOnUserCallbackListener());
        }
    }

    /** Storage refused: the game ends, the SDK doesn't start. */
    @Test
    public void refusedStorageEndsTheGame() throws Exception {
        try (GameHost host = GameHost.launch(false)) {
            assertTrue(host.game.isFinishing());
            assertFalse(requested(host.server, "/getServerConfig"));
        }
    }

    @Test
    public void lifecycleInputConfigurationAndFocusReachThePlayer() throws Exception {
        try (GameHost host = GameHost.launch()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            RecordingPlayer player = new RecordingPlayer(game);
            game.mUnityPlayer = player;

            host.controller.pause().stop().restart().resume();
            Configuration landscape = new Configuration(game.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            host.controller.configurationChange(landscape);
            host.controller.windowFocusChanged(false);
            game.onLowMemory();
            game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
            game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0);
            hover.setSource(InputDevice.SOURCE_MOUSE);
            game.dispatchGenericMotionEvent(hover);
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
            game.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
            assertEquals(Arrays.asList("pause", "stop", "start", "resume", "configuration 2", "focus false",
                    "lowMemory", "lowMemory", "motion 0", "motion 7", "key 0", "key 1", "key 2"), player.calls);

            player.calls.clear();
            host.controller.pause().stop().destroy();
            assertEquals(Arrays.asList("pause", "stop", "quit"), player.calls);
            assertNull(InAppPurchaseManager.Instance);
        }
    }

    /**
     * A tapped push notification reaches the running game (singleTask), which hands it to the push
     * module; activity results go to the legacy store (its request code only) and to the avatar.
     */
    @Test
    public void pushIntentsAndActivityResultsAreHandedOn() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            Field prefs = PushManager.class.getDeclaredField("sharedPrefs");
            prefs.setAccessible(true);
            prefs.set(PushManager.getInstance(), null);
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;

            String payload = "{\"msgInfo\":\"{\\\"msgid\\\":\\\"m-1\\\"}\"}";
            Intent tap = new Intent(host.app, UnityPlayerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(PushNotificationManager.KEY_PUSH_INFO, payload);
            host.app.startActivity(tap);
            host.settle();
            assertSame(tap, game.getIntent());
            assertEquals(payload, host.app.getSharedPreferences("SdkPush", Context.MODE_PRIVATE)
                    .getString("PushMessageInfo", null));

            game._loadStore("gems_100");
            host.settle();
            game.onActivityResult(IabDef.RC_REQUEST, Activity.RESULT_OK, null);
            game.onActivityResult(IabDef.RC_REQUEST + 1, Activity.RESULT_OK, null);
            List<String> storeErrors = unity.to("PlatformCallReceiver", "OnPurchaseError");
            assertEquals(1, storeErrors.size());
            assertEquals(IabDef.ErrorLoadStoreFailed, new JSONObject(storeErrors.get(0)).getString("code"));

            game._pickAvatar("avatarPicked");
            host.settle();
            ShadowActivity.IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            shadowOf(game).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
            host.settle();
            assertEquals(Arrays.asList("{\"callbackState\":-1}"), unity.to("PlatformCallReceiver", "avatarPicked"));
        }
    }

    /**
     * The methods Unity calls on the game activity by name: the bridges, the legacy store, the
     * avatar (against the stand-in avatar server; the camera is cancelled by the user), the helpers.
     */
    @Test
    public void unityMethodsReachTheirParts() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            GameHost.forget(IxriZaAvatar.class, "avatarDomain");
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;

            assertEquals("{\"code\":1,\"result\":\"echo hi\"}", game.UnityNativeMethod(
                    "{\"method_class\":\"OneMTSDKUnityBridgeTest$Echo\",\"method_name\":\"echo\",\"method_params\":{\"word\":\"hi\"}}"));
            game.UnityCallSDK("{\"method_name\":\"getSystemLanguage\"}");
            assertEquals(1, unity.to("SDKManager", "SDKCallBack").size());
            // UnityCallLocalNotify: LocalNotifyTest

            // the legacy store: no billing service here, so it can't take payments
            assertEquals("YOUR_BASE64_PUBLIC_KEY", game._getPublicKey());
            game._loadStore("gems_100,gems_500");
            host.settle();
            game._buyProduct("gems_100|order-1");
            game._finishTransaction("order-1");
            game._resumeTransaction();
            List<String> storeErrors = unity.to("PlatformCallReceiver", "OnPurchaseError");
            assertEquals(1, storeErrors.size());
            assertEquals(IabDef.ErrorCannotPayment, new JSONObject(storeErrors.get(0)).getString("code"));

            game._initAvatarSize(200);
            assertEquals(host.server.url() + "avatar/file/k-1", game._getAvatarUrl("k-1"));
            game._getLatestAvatarInfo("avatarInfo");
            game._reportAvatar("avatarReported", host.server.url() + "avatar/file/none");
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
            game._captureAvatar("avatarTaken");
            host.settle();
            ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            shadowOf(game).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
            host.settle();
            assertEquals(Arrays.asList("{\"callbackState\":1,\"status\":0,\"uploadTime\":0}"),
                    unity.to("PlatformCallReceiver", "avatarInfo"));
            assertEquals(Arrays.asList("{\"reportUrl\":\"" + host.server.url().replace("/", "\\/")
                    + "avatar\\/file\\/none\",\"callbackState\":-1}"), unity.to("PlatformCallReceiver", "avatarReported"));
            assertEquals(Arrays.asList("{\"callbackState\":-1}"), unity.to("PlatformCallReceiver", "avatarTaken"));

            UnityPlayerActivity.TestLog("tag", "text");
            assertTrue(UnityPlayerActivity.GetExceptionStackTraceStr(new IllegalStateException("broken"))
                    .startsWith("java.lang.IllegalStateException: broken\n\tat "));
            assertFalse(UnityPlayerActivity.IsBuildWithX86());
            assertFalse(UnityPlayerActivity.IsBuildWithArm64());
        }
    }

    /**
     * _pickAvatar: the user picks a picture in the gallery and crops it on uCrop's crop screen; the
     * crop is uploaded to the stand-in avatar server and Unity hears its address.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = CropScreen.SelfSetMatrix.class)
    public void pickedAvatarIsCroppedThenUploaded() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            GameHost.forget(IxriZaAvatar.class, "avatarDomain");
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            game._pickAvatar("avatarPicked");
            host.settle();
            ShadowActivity.IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            File chosen = new File(host.app.getFilesDir(), "chosen.jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", chosen);
            shadowOf(game).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
            cropThenUpload(host, unity, "avatarPicked");
        }
    }

    /** _captureAvatar: the user takes a photo with the camera app, crops it; Unity hears the crop's address. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = CropScreen.SelfSetMatrix.class)
    public void capturedAvatarIsCroppedThenUploaded() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            GameHost.forget(IxriZaAvatar.class, "avatarDomain");
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
            game._captureAvatar("avatarTaken");
            host.settle();
            ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            try (OutputStream out = host.app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
            cropThenUpload(host, unity, "avatarTaken");
        }
    }

    /**
     * The crop screen the game opened: the user crops there, Android hands its result back to the
     * game, the crop is uploaded; Unity hears uploading, then the address of the uploaded crop.
     */
    private static void cropThenUpload(GameHost host, UnityMessages unity, String key) throws Exception {
        host.settle();
        ShadowActivity.IntentForResult request = shadowOf(host.game).getNextStartedActivityForResult();
        Activity screen = host.screens.get(host.screens.size() - 1);
        assertTrue(screen instanceof UCropActivity);
        Intent result = CropScreen.crop(screen);
        shadowOf(host.game).receiveResult(request.intent, Activity.RESULT_OK, result);
        for (int i = 0; i < 400 && unity.to("PlatformCallReceiver", key).size() < 2; i++) {
            host.step();
        }
        List<String> answers = unity.to("PlatformCallReceiver", key);
        assertEquals("{\"callbackState\":0}", answers.get(0));
        JSONObject uploaded = new JSONObject(answers.get(1));
        assertEquals(1, uploaded.getInt("callbackState"));
        try (InputStream in = new URL(uploaded.getString("avatarUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(UCrop.getOutput(result).getPath()).toPath()), in.readAllBytes());
        }
    }

    /** A camera app on the device. */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    static boolean requested(StandInServer server, String path) {
        for (StandInServer.Request request : server.requests()) {
            if (path.equals(request.path)) {
                return true;
            }
        }
        return false;
    }
}
