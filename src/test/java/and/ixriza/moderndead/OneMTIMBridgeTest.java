package and.ixriza.moderndead;

import static com.ixriza.im.chat.ui.ChatScreenHost.field;
import static com.ixriza.im.chat.ui.ChatScreenHost.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.ChatScreenHost;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.unity.IMUnityBridge;
import com.ixriza.sdk.push.base.IPushInstance;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.stubs.server.ChatAccounts;
import com.ixriza.stubs.server.ChatServer;
import com.ixriza.stubs.server.StandInServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Chat as the game starts it: Unity's UnityNativeMethod with method_class "OneMTIM" (and
 * IMUnityBridge's lua_* calls, and a chat push) on the launched game, against the chat HTTP API and
 * the chat server stand-ins. Another user ("u-bob") is a plain WebSocket on the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMBridgeTest {
    private static final String GAME_ONLINE = "{\"method_name\":\"gameOnline\",\"playerName\":\"Alice\","
            + "\"playerId\":\"p-1\",\"serverId\":\"s-9\",\"playerVipLevel\":\"3\",\"version\":\"1.4.2\"}";

    private ChatServer chat;
    private GameHost host;
    private UnityMessages unity;
    private UnityPlayerActivity game;
    private WebSocket bob;
    private final List<String> bobFrames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ChatScreenHost.forgetChat();
        chat = ChatServer.start(ChatServer.DEFAULT_PORT);
        host = GameHost.launch();
        unity = new UnityMessages();
        game = (UnityPlayerActivity) host.game;
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (bob != null) {
                bob.cancel();
            }
            if (UIKit.isInit) {
                OneMTIMSDK.disconnectIM(true);
                // The next test has a client of its own: this one's threads end.
                ChatManager client = ChatManager.Instance();
                client.getWorkHandler().getLooper().quitSafely();
                client.getGameWordHandler().getLooper().quitSafely();
                ((OkHttpClient) field(ChatManager.class, client, "okHttpClient")).dispatcher().executorService().shutdown();
            }
            if (unity != null) {
                unity.close();
            }
            if (host != null) {
                host.close();
            }
        } finally {
            // Stopped whatever failed above, so that the next test can take the port.
            chat.stop();
        }
    }

    /**
     * u3d_initIMSDK: hosts from the config asset, server time, config, chat login, connection; on
     * status 1 the user's info and the GDPR list; kicked (-7) it disconnects; refused tokens (-5)
     * are asked for again four times at most.
     */
    @Test
    public void initLogsInAndFollowsTheConnection() throws Exception {
        String uid = login();
        assertTrue(requested("/app/time/get") && requested("/app/config/get") && requested("/app/im/auth"));
        assertTrue(SwitchManager.getInstance().isImSwitch());
        await(() -> requested("/app/gdpr/getUserList")
                && !(ChatManager.Instance().getUserInfo(uid, false) instanceof NullUserInfo));

        chat.kick(uid);
        await(() -> ChatManager.Instance().getUserId() == null);
        assertFalse(chat.isConnected(uid));

        // The chat server refuses every token the HTTP login gives from now on.
        answer("/app/im/auth", rsp -> ChatAccounts.issue(rsp.get("uid").getAsString()));
        int logins = count("/app/im/auth");
        assertEquals("{\"code\":1}", game.UnityNativeMethod("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_initIMSDK\"}"));
        await(() -> count("/app/im/auth") >= logins + 1 + 4);
        host.settle();
        assertEquals(logins + 1 + 4, count("/app/im/auth"));
        assertFalse(chat.isConnected(uid));
    }

    /**
     * The group list synced on connect, then the server's pushes: join, quit, rename, mute, a share
     * that fails, and the user's chat switched off (warning, then disconnect).
     */
    @Test
    public void groupsFollowTheServer() throws Exception {
        String uid = loginAgainAfter(u -> {
            chat.putGroup("g-world", "World", true, "world", u);
            chat.putGroup("g-guild", "Guild", false, "guild", u);
            chat.putGroup("g-new", "Newcomers", false, "new");
        });
        await(() -> groups().equals(new HashSet<>(Arrays.asList("g-world", "g-guild"))));

        chat.joinGroup("g-new", uid);
        await(() -> groups().contains("g-new"));
        chat.quitGroup("g-guild", uid);
        await(() -> !groups().contains("g-guild"));
        chat.renameGroup("g-world", "World 2");
        await(() -> "World 2".equals(ChatManager.Instance().getGroupInfo("g-world", false).name));
        chat.setBanned(uid, 1);
        await(() -> ForbidInstance.getInstance().isForbid());
        chat.setBanned(uid, 0);
        await(() -> !ForbidInstance.getInstance().isForbid());

        IMUnityBridge.lua_shareMessage(2, "g-gone", "{\"title\":\"Castle\"}");
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("You are no longer in"));
        assertNull(ChatManager.Instance().getConversation(new Conversation(Conversation.ConversationType.Group, "g-gone", 0)));

        chat.setUserSwitch(uid, 0);
        await(() -> ShadowDialog.getLatestDialog() instanceof WarnTipDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, IMParameter.getInstance().getUserSwitch());
        ShadowDialog.getLatestDialog().findViewById(com.ixriza.chat.R.id.positive_btn).performClick();
        await(() -> !chat.isConnected(uid));
        assertTrue(imPages().isEmpty());
    }

    /**
     * Bob's texts reach the game's user through the server; the game hears the default group's
     * newest message and the unread count, which goes down as the user reads; a recall takes the
     * message back; in the background the open private chat keeps only what messageKeepTime allows.
     */
    @Test
    public void messagesReachTheUserAndTheGame() throws Exception {
        answer("/app/config/get", rsp -> rsp.addProperty("messageKeepTime", 1000));
        String uid = loginAgainAfter(u -> {
            chat.putGroup("g-world", "World", true, "world", u, "u-bob");
            chat.putUser("u-bob", "Bob", "", "{\"name\":\"Bob\",\"level\":\"9\"}");
        });
        bob = connect("u-bob");
        Conversation world = new Conversation(Conversation.ConversationType.Group, "g-world", 0);
        Conversation withBob = new Conversation(Conversation.ConversationType.Single, "u-bob", 0);

        bobSends(1, "g-world", 1, "{\"content\":\"hello all\"}");
        await(() -> !callbacks(1303).isEmpty() && callbacks(1302).contains("{\"count\":1}"));
        JSONObject latest = new JSONObject(callbacks(1303).get(0));
        assertEquals("hello all", latest.getString("content"));
        assertEquals("Bob", latest.getString("name"));
        assertEquals("g-world", latest.getString("targetId"));
        assertEquals(2, latest.getInt("chatUIType"));

        bobSends(0, uid, 1, "{\"content\":\"hi Alice\"}");
        await(() -> callbacks(1302).contains("{\"count\":2}"));
        long hi = ChatManager.Instance().getConversation(withBob).lastMessage.messageUid;
        bob.send("{\"cmd\":\"recall\",\"seq\":9,\"messageUid\":" + hi + "}");
        await(() -> ChatManager.Instance().getMessages(withBob).isEmpty());
        assertEquals(1, ChatManager.Instance().getMessages(world).size());

        // Bob again, in the private chat the user opens; then the game goes to the background.
        bobSends(0, uid, 1, "{\"content\":\"still there?\"}");
        await(() -> ChatManager.Instance().getMessages(withBob).size() == 1);
        await(() -> lastOf(callbacks(1302)).equals("{\"count\":2}"));
        assertEquals("{\"code\":1}", bridge("u3d_startDetailChatUI", "{\"type\":1,\"targetId\":\"u-bob\"}"));
        // Read: the game's unread count goes down.
        await(() -> lastOf(callbacks(1302)).equals("{\"count\":1}"));
        host.settle();
        Thread.sleep(1100);
        // Only the game is still started: on a device the finished permission screen has stopped,
        // while Robolectric leaves it as it was.
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mStartedCounter", 1);
        set(ProcessLifecycleOwner.class, ProcessLifecycleOwner.get(), "mResumedCounter", 1);
        host.controller.pause().stop();
        await(() -> ChatManager.Instance().getMessages(withBob).isEmpty());
        assertEquals(1, ChatManager.Instance().getMessages(world).size());
    }

    /**
     * A tapped chat push (action IM) reaches /omt_sdk_im/action when the game goes online, waits for
     * chat to connect, then opens the chat it names; one that comes while connected opens at once.
     */
    @Test
    public void chatPushOpensTheChat() throws Exception {
        Object firebase = field(PushManager.class, PushManager.getInstance(), "pushInstance");
        PushManager.getInstance().registerPushInstance(new IPushInstance() {
            @Override
            public String getToken() {
                return "push-token";
            }

            @Override
            public void refreshToken(String token, OnTokenRefreshedListener listener) {
            }

            @Override
            public boolean isAvailable() {
                return true;
            }
        });
        try {
            tapPush("{\"page\":2,\"targetId\":\"g-world\"}");
            game.UnityCallSDK(GAME_ONLINE);
            host.settle();
            assertTrue(imPages().isEmpty());

            login();
            await(() -> imPage(IMFragment.class) != null);
            assertEquals("g-world", imPage(IMFragment.class).getArguments().getString("target"));
            assertEquals("-1", imPage(IMFragment.class).getArguments().getString("chatUIType"));

            bridge("u3d_destroyChatUI", null);
            host.settle();
            tapPush("{\"page\":1}");
            game.UnityCallSDK("{\"method_name\":\"gameReline\"}");
            await(() -> imPage(IMFragment.class) != null);
        } finally {
            Field instance = PushManager.class.getDeclaredField("pushInstance");
            instance.setAccessible(true);
            instance.set(PushManager.getInstance(), firebase);
        }
    }

    /**
     * The twelve u3d_* methods and IMUnityBridge's lua_* calls, each answering Unity through
     * NativeCallbackManager (1300-1306) where chat tells the game something; the back key closes
     * the top chat page, and a key chat doesn't take goes to Unity.
     */
    @Test
    public void unityMethodsDriveChat() throws Exception {
        login();
        // How chat looks stays as the game set it for the tests after this one.
        int alpha = IMParameter.getInstance().getAlpha();
        int blurRadius = IMParameter.getInstance().getBlurRadius();
        boolean expand = IMParameter.getInstance().isShowExpandSwitch();
        boolean black = SwitchManager.getInstance().blackSwitch();
        List<String> parsed = new CopyOnWriteArrayList<>();
        CallGameProxy.CallGameJavaBackListener parser = (uid, seq, text) -> parsed.add(uid + " " + seq + " " + text);
        CallGameProxy.getInstance().addCallGameJavaBackListener(parser);
        try {
            assertEquals("{\"code\":1}", bridge("u3d_startChatUI", null));
            await(() -> imPage(IMFragment.class) != null && imPage(IMFragment.class).isVisible());
            assertEquals(Arrays.asList("{\"visible\":true}"), callbacks(1306));
            // Unity hides and shows chat from its own thread.
            fromUnityThread("u3d_hideChatUIWithAnimated");
            await(() -> imPage(IMFragment.class).isHidden());
            fromUnityThread("u3d_startChatUIWithAnimated");
            await(() -> !imPage(IMFragment.class).isHidden());
            assertEquals(Arrays.asList("{\"visible\":true}", "{\"visible\":false}", "{\"visible\":true}"), callbacks(1306));
            bridge("u3d_startDetailChatUI", "{\"type\":2,\"targetId\":\"g-world\"}");
            await(() -> imPage(IMFragment.class).isOnBackHandle());

            bridge("u3d_setShowBlackSwitch", "{\"isShow\":true}");
            bridge("u3d_setBlurRadius", "{\"radius\":8}");
            bridge("u3d_setAlpha", "{\"alpha\":0.5}");
            bridge("u3d_setShowExpandSwitch", "{\"isShow\":true}");
            assertTrue(SwitchManager.getInstance().blackSwitch());
            assertEquals(8, IMParameter.getInstance().getBlurRadius());
            assertEquals(128, IMParameter.getInstance().getAlpha());
            assertTrue(IMParameter.getInstance().isShowExpandSwitch());

            // Rich text the game parses (1300) and its answer, by either bridge.
            CallGameProxy.getInstance().parseMsgContent("m_7", 345L, "<b>x</b>");
            assertEquals("<b>x</b>", param(1300, "content"));
            assertEquals("m_7_345", param(1300, "messageId"));
            bridge("u3d_parsedMessageContent", "{\"messageId\":\"m_7_345\",\"showContent\":\"x\"}");
            IMUnityBridge.lua_messageContentCallBack("abc_42", "y");
            assertEquals(Arrays.asList("m_7 345 x", "abc 42 y"), parsed);
            // A message row and a portrait tapped (1301, 1304) hide chat for the game.
            CallGameProxy.getInstance().selectMessageItem("{\"goto\":\"castle\"}");
            CallGameProxy.getInstance().onPortraitClick("s-9", "p-2");
            host.settle();
            assertEquals("{\"goto\":\"castle\"}", param(1301, "content"));
            assertEquals("p-2", param(1304, "gameUid"));
            assertEquals("s-9", param(1304, "serverId"));
            assertTrue(imPage(IMFragment.class).isHidden());

            // The share picker's choice goes back to Unity (1305).
            bridge("u3d_shareChatUI", null);
            await(() -> imPage(ShareSelectListFragment.class) != null);
            CallBack share = imPage(ShareSelectListFragment.class).getArguments().getParcelable("callback");
            share.iCallBack.gameUid("{\"targetId\":\"g-world\",\"type\":2}");
            assertEquals("g-world", param(1305, "targetId"));
            assertEquals("2", param(1305, "type"));

            // Back closes the share picker, not Unity's; with no chat page it is Unity's.
            UnityPlayerActivityTest.RecordingPlayer player = new UnityPlayerActivityTest.RecordingPlayer(game);
            game.mUnityPlayer = player;
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            host.settle();
            assertNull(imPage(ShareSelectListFragment.class));
            assertTrue(player.calls.isEmpty());
            bridge("u3d_destroyChatUI", null);
            host.settle();
            assertTrue(imPages().isEmpty());
            game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(Arrays.asList("key 0"), player.calls);

            IMUnityBridge.lua_startChatUI(2, "g-world");
            await(() -> imPage(IMFragment.class) != null);
            IMUnityBridge.lua_setChatUIStatus("hidden");
            await(() -> imPage(IMFragment.class).isHidden());
            IMUnityBridge.lua_setChatUIStatus("show");
            await(() -> !imPage(IMFragment.class).isHidden());
            IMUnityBridge.lua_destroyChatUI();
            await(() -> imPages().isEmpty());
            IMUnityBridge.lua_shareMessage(0, "", null);
            await(() -> imPage(IMFragment.class) != null);
        } finally {
            CallGameProxy.getInstance().removeCallGameJavaBackListener(parser);
            IMParameter.getInstance().setAlpha(alpha);
            IMParameter.getInstance().setBlurRadius(blurRadius);
            IMParameter.getInstance().setShowExpandSwitch(expand);
            SwitchManager.getInstance().setBlackSwitch(black);
        }
    }

    /**
     * What chat reports (login, connection) reaches the Kafka host under sdk_im; the group
     * notifications Bob sends show their texts; a dissolve, or a kick-off of the user (not of
     * someone else), drops the group from the list.
     */
    @Test
    public void reportsAndGroupNotifications() throws Exception {
        String uid = loginAgainAfter(u -> {
            chat.putGroup("g-world", "World", true, "world", u, "u-bob");
            chat.putUser("u-bob", "Bob", "", "{\"name\":\"Bob\"}");
        });
        await(() -> kafka().containsAll(Arrays.asList("userauthentication", "longconnection")));

        bob = connect("u-bob");
        String[][] notifications = {
                {"104", "{\"g\":\"g-world\",\"gn\":\"World\",\"on\":\"Bob\"}", "Bob created World."},
                {"105", "{\"gn\":\"World\",\"on\":\"Bob\"}", "Bob invited you to join World."},
                {"106", "{\"t\":\"u-carl\",\"tn\":\"Carl\",\"gn\":\"World\"}", "Carl was removed from World."},
                {"107", "{\"g\":\"g-world\",\"o\":\"u-carl\"}", ""},
                {"110", "{\"g\":\"g-world\",\"gn\":\"Realm\"}", "World renamed the group to Realm."},
                {"112", "{\"g\":\"g-world\",\"o\":\"u-bob\",\"n\":\"Bob\"}", "Bob changed the avatar of World."},
                {"113", "{\"g\":\"g-world\",\"o\":\"u-bob\",\"n\":\"1\"}", "Bob muted the group."},
                {"114", "{\"g\":\"g-world\",\"o\":\"u-bob\",\"n\":\"2\"}", "Bob closed the group to new members."},
                {"115", "{\"g\":\"g-world\",\"o\":\"u-bob\",\"n\":\"0\"}", "Bob allowed private chats between members."},
                {"117", "{\"g\":\"g-world\",\"o\":\"u-bob\",\"n\":\"1\",\"ms\":[\"u-bob\"]}", "Bob made Bob managers."},
                {"1001", "{}", "The message could not be sent: you are muted."},
                {"1002", "{}", "You have blocked this player."},
                {"108", "{\"gn\":\"World\"}", "World was dissolved."},
        };
        for (String[] n : notifications) {
            bobSends(1, "g-world", Integer.parseInt(n[0]), n[1]);
        }
        Conversation world = new Conversation(Conversation.ConversationType.Group, "g-world", 0);
        await(() -> ChatManager.Instance().getMessages(world).size() == notifications.length);
        List<String> texts = new ArrayList<>();
        for (Message message : ChatManager.Instance().getMessages(world)) {
            texts.add(((NotificationMessageContent) message.content).formatNotification(message));
        }
        List<String> expected = new ArrayList<>();
        for (String[] n : notifications) {
            expected.add(n[2]);
        }
        assertEquals(expected, texts);
        // Carl's kick-off and quit kept the group in the list, the dissolve took it out.
        await(() -> !groups().contains("g-world"));

        chat.putGroup("g-guild", "Guild", false, "guild", uid, "u-bob");
        chat.joinGroup("g-guild", uid);
        await(() -> groups().contains("g-guild"));
        bobSends(1, "g-guild", 106, "{\"t\":\"u-carl\",\"tn\":\"Carl\",\"gn\":\"Guild\"}");
        host.settle();
        assertTrue(groups().contains("g-guild"));
        bobSends(1, "g-guild", 106, "{\"t\":\"" + uid + "\",\"tn\":\"Alice\",\"gn\":\"Guild\"}");
        await(() -> !groups().contains("g-guild"));
    }

    // ---- the game's side

    /** The game goes online as player p-1 and starts chat; returns the chat uid once connected. */
    private String login() throws Exception {
        game.UnityCallSDK(GAME_ONLINE);
        assertEquals("{\"code\":1}", game.UnityNativeMethod("{\"method_class\":\"OneMTIM\",\"method_name\":\"u3d_initIMSDK\"}"));
        // The connection listener is the singleton of an earlier test's client when this isn't the
        // first test: it listens to this one too, from its first state, as it would have from the
        // start.
        ConnectDector dector = ConnectDector.getInstance();
        List<?> listeners = (List<?>) field(ChatManager.class, ChatManager.Instance(), "connectionListeners");
        if (!listeners.contains(dector)) {
            dector.addConnectListener();
            set(ConnectDector.class, dector, "connected", -1);
            set(ConnectDector.class, dector, "needRequestGroups", true);
            set(ConnectDector.class, dector, "retryCount", 0);
        }
        await(() -> ChatManager.Instance().getUserId() != null && chat.isConnected(ChatManager.Instance().getUserId()));
        host.settle();
        return ChatManager.Instance().getUserId();
    }

    /** Logs in, ends chat (OneMTIMSDK.disconnectIM), sets the server up for that uid, logs in again. */
    private String loginAgainAfter(Consumer<String> setUp) throws Exception {
        String uid = login();
        OneMTIMSDK.disconnectIM(true);
        await(() -> !chat.isConnected(uid));
        setUp.accept(uid);
        assertEquals(uid, login());
        return uid;
    }

    private String bridge(String method, String params) {
        return game.UnityNativeMethod("{\"method_class\":\"OneMTIM\",\"method_name\":\"" + method + "\""
                + (params == null ? "" : ",\"method_params\":" + params) + "}");
    }

    private void fromUnityThread(String method) throws InterruptedException {
        Thread thread = new Thread(() -> bridge(method, "{}"));
        thread.start();
        thread.join();
    }

    /** A tapped notification of the push module carrying a chat push. */
    private void tapPush(String data) throws Exception {
        String custom = "ixriza://push?action=IM&data=" + URLEncoder.encode(data, "UTF-8");
        Intent tap = new Intent(host.app, UnityPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PushNotificationManager.KEY_PUSH_INFO, new JSONObject().put("custom", custom).toString());
        host.app.startActivity(tap);
        host.settle();
    }

    private static String lastOf(List<String> list) {
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    /** The value of key in the first method_params the game heard under the code. */
    private String param(int code, String key) throws Exception {
        return new JSONObject(callbacks(code).get(0)).get(key).toString();
    }

    /** What the game heard on NativeCallbackManager under the code: each method_params. */
    private List<String> callbacks(int code) {
        List<String> params = new ArrayList<>();
        for (String sent : unity.to("NativeCallbackManager", "NativeCallback")) {
            JsonObject json = JsonParser.parseString(sent).getAsJsonObject();
            if (json.get("method_name").getAsInt() == code) {
                params.add(json.get("method_params").toString());
            }
        }
        return params;
    }

    private List<Fragment> imPages() {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) game).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IMBaseFragment) {
                pages.add(fragment);
            }
        }
        return pages;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T imPage(Class<T> type) {
        for (Fragment fragment : imPages()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The group conversations of the chat list. */
    private static Set<String> groups() {
        Set<String> targets = new HashSet<>();
        for (ConversationInfo info : ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()) {
            if (info.conversation.isGroup()) {
                targets.add(info.conversation.target);
            }
        }
        return targets;
    }

    // ---- the other user and the servers

    private WebSocket connect(String uid) {
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + chat.port() + "/").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        bobFrames.add(text);
                    }
                });
        socket.send("{\"cmd\":\"connect\",\"uid\":\"" + uid + "\",\"token\":\"" + ChatAccounts.issue(uid) + "\"}");
        await(() -> chat.isConnected(uid));
        return socket;
    }

    private void bobSends(int convType, String target, int contentType, String content) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "send");
        frame.addProperty("seq", bobFrames.size() + 100);
        frame.addProperty("convType", convType);
        frame.addProperty("target", target);
        frame.addProperty("line", 0);
        frame.addProperty("contentType", contentType);
        frame.addProperty("content", content);
        bob.send(frame.toString());
    }

    private boolean requested(String path) {
        return count(path) > 0;
    }

    private int count(String path) {
        int count = 0;
        for (StandInServer.Request request : host.server.requests()) {
            if (path.equals(request.path)) {
                count++;
            }
        }
        return count;
    }

    /** The event names the Kafka report host took under the chat's topic. */
    private List<String> kafka() {
        List<String> names = new ArrayList<>();
        for (StandInServer.Request request : host.server.requests()) {
            if ("/reportToKafka".equals(request.path)) {
                JsonObject json = request.json().getAsJsonObject();
                if ("sdk_im".equals(json.get("topic").getAsString())) {
                    names.add(json.getAsJsonObject("data").getAsJsonObject("whom").get("name").getAsString());
                }
            }
        }
        return names;
    }

    /** The stand-in answers path as before, with the answer's data changed by change. */
    @SuppressWarnings("unchecked")
    private void answer(String path, Consumer<JsonObject> change) throws Exception {
        Map<String, StandInServer.Endpoint> endpoints = (Map<String, StandInServer.Endpoint>) field(StandInServer.class, host.server, "endpoints");
        StandInServer.Endpoint original = endpoints.get(path);
        host.server.route(path, request -> {
            StandInServer.Response response = original.handle(request);
            JsonObject envelope = JsonParser.parseString(new String(response.body, "UTF-8")).getAsJsonObject();
            JsonObject data = JsonParser.parseString(URLDecoder.decode(envelope.get("rspdata").getAsString(), "UTF-8")).getAsJsonObject();
            change.accept(data);
            return StandInServer.Response.sdkSuccess(data);
        });
    }

    private void await(BooleanSupplier condition) {
        for (int round = 0; !condition.getAsBoolean(); round++) {
            assertTrue("timed out", round < 300);
            try {
                host.step();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
