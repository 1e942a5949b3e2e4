package com.ixriza.sdk.voice.msgvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.permission.PermissionActivity;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadTaskDatabase;
import com.ixriza.sdk.voice.msgvoice.download.DownloadTaskEntity;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Voice messages as chat's AudioSDK (capture, stopCapture) and AutoPlayManager (download,
 * playOrStop, stopPlay) use IxriZaMsgVoice, against the stand-in voice file host. The shadow
 * recorder writes no sound, so the test puts the recorded bytes where the recording goes.
 */
@RunWith(RobolectricTestRunner.class)
public class IxriZaMsgVoiceTest {

    private StandInServer server;
    private Application app;
    /** The game's music, as MyNativeActivity's GameBgmCallback tells Unity. */
    private final List<String> music = new ArrayList<>();
    private final List<String> completed = new ArrayList<>();

    private final MsgVoiceCallback.OnCompleteListener listener =
            (success, fileId, newFileId) -> completed.add(success + " " + fileId + " " + newFileId);

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        SDKConfig.UrlHostConfig voice = new SDKConfig.UrlHostConfig();
        voice.name = SdkHttpUrlManager.VOICE;
        voice.url = server.url();
        voice.retryUrl = server.url();
        SdkHttpUrlManager.init(Collections.singletonList(voice));
        app = RuntimeEnvironment.getApplication();
        IxriZaCore.setGameAppToken("100001", "app-key");
        IxriZaCore.setGameBgmCallback(new GameBgmCallback() {
            @Override
            public void onPause() {
                music.add("pause");
            }

            @Override
            public void onResume() {
                music.add("resume");
            }
        });
        // singletons of earlier tests, holding their Application and files
        forget(PermissionManager.class, "INSTANCE");
        forget(MsgVoiceManager.class, "instance", "cacheRoot", "localDir", "remoteDir");
        forget(DownloadManager.class, "instance");
        forget(DownloadTaskDatabase.class, "instance");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The first capture asks for the microphone; once the user allows it the recording starts, with
     * the game's music paused until it stops. The recording uploads under a new file id.
     */
    @Test
    public void recordsOnceTheMicrophoneIsAllowedThenUploads() throws Exception {
        IxriZaMsgVoice.capture(new MsgVoiceCallback.OnCaptureListener() {
            @Override
            public void onProgress(float amplitude, int durationMs) {
            }

            @Override
            public void onCaptureAutoStop(String fileId, int durationMs) {
            }

            @Override
            public void onFailed(int code) {
                completed.add("failed " + code);
            }
        });
        Intent asking = shadowOf(app).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, asking).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(IxriZaMsgVoice.isCapturing());
        assertEquals(List.of("pause"), music);

        String localId = IxriZaMsgVoice.stopCapture();
        assertFalse(IxriZaMsgVoice.isCapturing());
        assertEquals(List.of("pause", "resume"), music);
        assertTrue(localId.startsWith("local"));
        Files.write(new File(app.getFilesDir(), "voice/local/" + localId + ".amr").toPath(), amr("hello"));
        assertTrue(IxriZaMsgVoice.isLocalExist(localId));

        IxriZaMsgVoice.upload(localId, listener);
        await(() -> !completed.isEmpty());
        String[] answer = completed.get(0).split(" ");
        assertEquals("true", answer[0]);
        assertEquals(localId, answer[1]);
        assertTrue(answer[2].startsWith("v"));
    }

    /**
     * Another player's voice: downloaded into the cache through a task of download.db, played
     * with the game's music paused, stopped, played to the end. A file the host does not have
     * ends the download as failed.
     */
    @Test
    public void downloadsIntoTheCacheAndPlaysAroundTheGameMusic() throws Exception {
        byte[] sent = amr("from another player");
        File sender = new File(app.getCacheDir(), "sent.amr");
        Files.write(sender.toPath(), sent);
        List<String> uploaded = new ArrayList<>();
        MsgVoiceAudioUploadUtil.upload2(sender, new MsgVoiceAudioUploadUtil.UploadFileHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUploadSuccess(String fileId) {
                uploaded.add(fileId);
            }

            @Override
            public void onUploadFailed(Throwable throwable) {
                uploaded.add("failed");
            }

            @Override
            public void onFinish() {
            }
        });
        await(() -> !uploaded.isEmpty());
        String fileId = uploaded.get(0);

        List<DownloadTaskEntity> stored = new ArrayList<>();
        IxriZaMsgVoice.download(fileId, (success, id, newId) -> {
            stored.addAll(DownloadTaskDatabase.getInstance().loadAll());
            listener.onComplete(success, id, newId);
        });
        await(() -> !completed.isEmpty());
        assertEquals("true " + fileId + " " + fileId, completed.get(0));
        File cached = new File(app.getFilesDir(), "voice/remote/" + fileId + ".amr");
        assertArrayEquals(sent, Files.readAllBytes(cached.toPath()));
        assertEquals(1, stored.size());
        assertEquals(fileId, stored.get(0).getIden());
        assertEquals(server.url() + "voice/file/" + fileId, stored.get(0).getDownloadUrl());
        assertEquals(cached.getPath(), stored.get(0).getSavePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadTaskDatabase.getInstance().loadAll().isEmpty());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> progress = new ArrayList<>();
        MsgVoiceCallback.OnProgressListener playing = (volume, position) -> progress.add(String.valueOf(position));
        IxriZaMsgVoice.playOrStop(fileId, playing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pause"), music);
        IxriZaMsgVoice.playOrStop(fileId, playing);
        assertEquals(List.of("pause", "resume"), music);
        IxriZaMsgVoice.playOrStop(fileId, playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("pause", "resume", "pause", "resume"), music);
        assertEquals("-1", progress.get(progress.size() - 1));

        IxriZaMsgVoice.download("v0_missing", listener);
        await(() -> completed.size() == 2);
        assertEquals("false null v0_missing", completed.get(1));
    }

    /**
     * A download asked for without a listener, then again with one: the file arrives once, the
     * listener hears of it and the voice counts as cached.
     */
    @Test
    public void downloadsWithAndWithoutAListener() throws Exception {
        File recorded = new File(app.getFilesDir(), "voice/local/local2.amr");
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), amr("mine"));
        IxriZaMsgVoice.upload("local2", listener);
        await(() -> !completed.isEmpty());
        String fileId = completed.get(0).split(" ")[2];

        IxriZaMsgVoice.download(fileId, null);
        IxriZaMsgVoice.download(fileId, listener);
        await(() -> completed.size() == 2);
        assertEquals("true " + fileId + " " + fileId, completed.get(1));
        assertTrue(IxriZaMsgVoice.isLocalExist(fileId));
    }

    /** The game registers its music after voice started: a voice played still pauses and resumes it. */
    @Test
    public void pausesGameMusicRegisteredAfterVoiceStarted() throws Exception {
        GameBgmCallback game = IxriZaCore.getGameBgmCallback();
        IxriZaCore.setGameBgmCallback(null);
        assertFalse(IxriZaMsgVoice.isCapturing());
        IxriZaCore.setGameBgmCallback(game);
        File recorded = new File(app.getFilesDir(), "voice/local/local1.amr");
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), amr("mine"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        IxriZaMsgVoice.playOrStop("local1", (volume, position) -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("pause", "resume"), music);
    }

    private static byte[] amr(String text) {
        return ("#!AMR\n" + text).getBytes();
    }

    private static void forget(Class<?> type, String... fields) throws Exception {
        for (String field : fields) {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
