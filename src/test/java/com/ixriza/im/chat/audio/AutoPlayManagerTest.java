package com.ixriza.im.chat.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadManager;
import com.ixriza.sdk.voice.msgvoice.download.DownloadTaskDatabase;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Voice in chat: recorded through AudioSDK and sent as the voice file host's id, then received
 * voices played through AutoPlayManager as the conversation's rows ask: a click plays a voice,
 * the next unplayed one follows when auto-play is on, and a voice the host no longer has ends the
 * chain with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayManagerTest {
    private StandInServer server;
    private Application app;
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> shown = new CopyOnWriteArrayList<>();
    /** What the rows show of each voice, in order. */
    private final AutoPlayManager.IAutoPlayNotifyUiUpdate rows = row -> shown.add(row.message.messageId
            + (row.isPlaying ? " playing" : row.isDownloading ? " loading" : " idle"));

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
        // singletons of earlier tests, holding their Application and files
        forget(PermissionManager.class, "INSTANCE");
        forget(MsgVoiceManager.class, "instance", "cacheRoot", "localDir", "remoteDir");
        forget(DownloadManager.class, "instance");
        forget(DownloadTaskDatabase.class, "instance");
        forget(ChatManager.class, "INST");
        forget(SpManager.class, "mInstance");
        ChatManager.init(app, "127.0.0.1", 28181, null);
        IMParameter.getInstance().setGameUid("p-9");
    }

    @After
    public void tearDown() {
        AutoPlayManager.getInstance().removerNotifyListener(rows);
        AutoPlayManager.getInstance().clear();
        UserSettingManager.getInstance().setAutoPlayAudio(-1);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void recordedVoicesPlayOneAfterAnother() throws Exception {
        // Two recordings (the player allowed the microphone before), each sent as the id the voice
        // file host gives it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioSDK audio = new AudioSDK();
        for (String words : Arrays.asList("first", "second")) {
            audio.startRecord(new AudioSDK.OnCaptureListener() {
                @Override
                public void onProgress(float amplitude, int time) {
                }

                @Override
                public void onCaptureAutoStop(String savePath, int voiceDuration) {
                }

                @Override
                public void onFailed(int type) {
                    sent.add("failed " + type);
                }
            });
            assertTrue(IxriZaMsgVoice.isCapturing());
            String localId = audio.stopRecord();
            // the shadow recorder writes no sound: the recorded bytes go where the recording goes
            Files.write(new File(app.getFilesDir(), "voice/local/" + localId + ".amr").toPath(), ("#!AMR\n" + words).getBytes());
            IxriZaMsgVoice.upload(localId, (success, fileId, newFileId) -> sent.add(newFileId));
            int count = sent.size() + 1;
            await(() -> sent.size() == count);
        }
        assertTrue(sent.get(0).startsWith("v") && sent.get(1).startsWith("v"));

        // A conversation holds them, then a voice the host no longer has; auto-play is on.
        UiMessage first = voice(1, sent.get(0));
        UiMessage second = voice(2, sent.get(1));
        UiMessage lost = voice(3, "v0_missing");
        // each voice plays for 2 s (the recordings here are played from where they were recorded)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        UserSettingManager.getInstance().setAutoPlayAudio(1);
        AutoPlayManager manager = AutoPlayManager.getInstance();
        manager.clear(new ArrayList<>(Arrays.asList(first, second, lost)));
        manager.addNotifyListener(rows);

        assertTrue(manager.clickPlayMessage(first));
        await(() -> shown.contains("1 playing"));
        assertEquals(MessageStatus.Played, first.message.status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> shown.contains("2 playing"));
        assertEquals(MessageStatus.Played, second.message.status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> "The voice message could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isCurrentPlayUiMessage());
        assertEquals(Arrays.asList("1 loading", "1 playing", "1 idle", "2 loading", "2 playing", "2 idle", "3 loading", "3 idle"), shown);
    }

    private static UiMessage voice(long id, String fileId) {
        Message message = new Message();
        message.messageId = id;
        message.conversation = new Conversation(Conversation.ConversationType.Single, "u-other", 0);
        message.status = MessageStatus.Unread;
        SoundMessageContent content = new SoundMessageContent();
        content.remoteUrl = fileId;
        content.duration = 2;
        message.content = content;
        return new UiMessage(message);
    }

    private static void forget(Class<?> type, String... fields) throws Exception {
        for (String field : fields) {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; the rows showed " + shown);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
