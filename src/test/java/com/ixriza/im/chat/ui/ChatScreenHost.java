package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.stubs.server.ChatAccounts;
import com.ixriza.stubs.server.ChatServer;

import and.ixriza.moderndead.GameHost;
import and.ixriza.moderndead.UnityMessages;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The game as the chat screens' tests start it: the launched game (GameHost) with the chat server
 * beside it, the player online and chat started through Unity's u3d_initIMSDK, a second chat user
 * ("u2") on a plain WebSocket, and what Unity received meanwhile (UnityMessages).
 */
public final class ChatScreenHost implements AutoCloseable {
    private final UnityMessages unity = new UnityMessages();
    private final GameHost host;
    public final ChatServer chat;
    public final FragmentActivity game;
    /** My chat uid; "u2" (Bob) is the other player. */
    public final String me;
    /** The frames u2 received. */
    public final List<String> u2Frames = new CopyOnWriteArrayList<>();
    private final WebSocket u2;
    private int seq;

    public ChatScreenHost() throws Exception {
        try {
            forgetChat();
            chat = ChatServer.start(ChatServer.DEFAULT_PORT);
        } catch (Exception | Error e) {
            unity.close();
            throw e;
        }
        chat.putUser("u2", "Bob", "", null);
        host = GameHost.launch();
        game = (FragmentActivity) host.game;
        // a player of its own, as the chat HTTP stand-in keeps each user's settings, mute and black list
        unityCallSdk("{\"method_name\":\"gameOnline\",\"playerName\":\"Alice\",\"playerId\":\"p-" + System.nanoTime()
                + "\",\"serverId\":\"1\",\"playerVipLevel\":\"0\",\"version\":\"1.0\"}");
        unityNative("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_initIMSDK\"}");
        List<?> listeners = (List<?>) field(ChatManager.class, ChatManager.Instance(), "connectionListeners");
        if (!listeners.contains(ConnectDector.getInstance())) {
            ConnectDector.getInstance().addConnectListener();
        }
        await(() -> !TextUtils.isEmpty(ChatManager.Instance().getUserId()) && chat.isConnected(ChatManager.Instance().getUserId()));
        me = ChatManager.Instance().getUserId();
        u2 = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + chat.port() + "/").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        u2Frames.add(text);
                    }
                });
        u2.send("{\"cmd\":\"connect\",\"uid\":\"u2\",\"token\":\"" + ChatAccounts.issue("u2") + "\"}");
        await(() -> chat.isConnected("u2"));
    }

    /**
     * Robolectric keeps the chat's singletons between tests: a new chat client and chat start for
     * this test's app, the preview loop and the connection listener bound to it.
     */
    public static void forgetChat() throws Exception {
        UIKit.isInit = false;
        Object preview = field(MessagePreviewManager.class, null, "mInstance");
        if (preview != null) {
            EventBus.getDefault().unregister(preview);
            GameHost.forget(MessagePreviewManager.class, "mInstance");
        }
        IMParameter.getInstance().setUserSwitch(-1);
        // The connection follower exists once a chat client did (it needs one to be made).
        if (field(ChatManager.class, null, "INST") != null) {
            ConnectDector dector = ConnectDector.getInstance();
            set(ConnectDector.class, dector, "connected", -1);
            set(ConnectDector.class, dector, "needRequestGroups", true);
            set(ConnectDector.class, dector, "retryCount", 0);
        }
        GameHost.forget(ChatManager.class, "INST");
        // translations kept by message id, which the new chat server gives out again
        TranslationLruCache.getInstance().clear();
        // the user's settings as this test's (empty) preferences hold them
        for (String setting : new String[]{"mAutoTransation", "mAutoPlayAudio", "mPush", "mVipNumber", "mVipPortratiBox", "mVipChat"}) {
            set(UserSettingManager.class, UserSettingManager.getInstance(), setting, -1);
        }
        // The process lifecycle counts this test's activities only.
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mPauseSent", true);
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mStopSent", true);
    }

    /** u2 sends me a message of this content type; the content is the JSON the type encodes. */
    public void u2Sends(int contentType, String contentJson) {
        u2.send("{\"cmd\":\"send\",\"seq\":" + (++seq) + ",\"convType\":0,\"target\":\"" + me + "\",\"line\":0,\"contentType\":"
                + contentType + ",\"content\":" + JSONObject.quote(contentJson) + "}");
    }

    /** u2 sends me a text. */
    public void u2SendsText(String text) {
        u2Sends(1, "{\"content\":\"" + text + "\"}");
    }

    public void unityNative(String json) throws Exception {
        game.getClass().getMethod("UnityNativeMethod", String.class).invoke(game, json);
        idle(Duration.ofMillis(200));
    }

    public void unityCallSdk(String json) throws Exception {
        game.getClass().getMethod("UnityCallSDK", String.class).invoke(game, json);
        idle(Duration.ofMillis(200));
    }

    /** The chat page of this class, when it is open. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(Class<T> type) {
        return (T) game.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The native callbacks Unity received, each its JSON. */
    public List<String> callbacks() {
        return unity.to("NativeCallbackManager", "NativeCallback");
    }

    /** Time passes on the main looper, and the background threads get their turn. */
    public void idle(Duration duration) throws InterruptedException {
        long steps = Math.max(1, duration.toMillis() / 50);
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    public void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Measures and lays the activity out again, so lists show their rows. */
    public void layout() {
        View decor = game.getWindow().getDecorView();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Override
    public void close() throws Exception {
        try {
            u2.cancel();
            host.controller.pause().stop().destroy();
            ChatManager client = ChatManager.Instance();
            client.disconnect(true);
            // The next test has a client of its own: this one's threads end.
            client.getWorkHandler().getLooper().quitSafely();
            client.getGameWordHandler().getLooper().quitSafely();
            ((OkHttpClient) field(ChatManager.class, client, "okHttpClient")).dispatcher().executorService().shutdown();
            host.close();
        } finally {
            chat.stop();
            unity.close();
        }
    }
}
