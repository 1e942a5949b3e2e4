package com.ixriza.im.client.remote;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.UnknownMessageContent;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.message.notification.AddGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.BlackNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupNameNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupPortraitNotificationContent;
import com.ixriza.im.client.message.notification.CreateGroupNotificationContent;
import com.ixriza.im.client.message.notification.DismissGroupNotificationContent;
import com.ixriza.im.client.message.notification.ForbidNotificationContent;
import com.ixriza.im.client.message.notification.GroupJoinTypeNotificationContent;
import com.ixriza.im.client.message.notification.GroupMuteNotificationContent;
import com.ixriza.im.client.message.notification.GroupPrivateChatNotificationContent;
import com.ixriza.im.client.message.notification.GroupSetManagerChatNotificationContent;
import com.ixriza.im.client.message.notification.KickoffGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.message.notification.QuitGroupNotificationContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.GroupMember;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat client: one long connection to the chat server (a WebSocket carrying JSON frames), an
 * in-memory store of conversations, messages, users and groups, and the listener lists the chat
 * layer registers with.
 * <p>
 * Frames sent: connect {uid, token, extra}, send {seq, convType, target, line, contentType,
 * content}, recall {seq, messageUid}, and the requests getUserInfo {uid, gid}, getGroupInfo {gid},
 * getGroupList, getGroupMembers {gid}, getBlackList, setBlackList {uid, black, messageId}, each
 * answered by a reply frame with the same seq. Frames received: status {status} (also -7 when
 * kicked), reply {seq, ...}, message {message}, recalled {messageUid}, event {event, ...}.
 * <p>
 * Listeners are called on the main thread.
 */
public class ChatManager {
    private static final String TAG = "ChatManager";

    public static boolean IS_RECYCLED = false;

    private static ChatManager INST;
    private static Context gContext;

    private static final Class<?>[] CONTENT_CLASSES = {
            TextMessageContent.class, SoundMessageContent.class, StickerMessageContent.class,
            ShareMessageContent.class, SystemShareMessageContent.class,
            CreateGroupNotificationContent.class, AddGroupMemberNotificationContent.class,
            KickoffGroupMemberNotificationContent.class, QuitGroupNotificationContent.class,
            DismissGroupNotificationContent.class, ChangeGroupNameNotificationContent.class,
            ChangeGroupPortraitNotificationContent.class, GroupMuteNotificationContent.class,
            GroupJoinTypeNotificationContent.class, GroupPrivateChatNotificationContent.class,
            GroupSetManagerChatNotificationContent.class, ForbidNotificationContent.class,
            BlackNotificationContent.class};

    private final String host;
    private final int port;
    private final Handler mainHandler;
    private final Handler workHandler;
    private final Handler gameWordHandler;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Map<Integer, Class<?>> contentTypes = new HashMap<>();

    private String userId;
    private String token;
    private String extra;
    private WebSocket webSocket;
    private boolean connected;
    private boolean logEnabled;
    private final AtomicLong seq = new AtomicLong();
    private final AtomicLong localMessageId = new AtomicLong();
    private final Map<Long, Reply> pendingReplies = new HashMap<>();
    /** The pause before the next try after a lost connection: 1 s, doubled up to a minute. */
    private long reconnectDelay;
    private final Runnable reconnect = this::reconnect;

    // The local store.
    private final Map<Conversation, ConversationInfo> conversations = new LinkedHashMap<>();
    private final Map<Conversation, List<Message>> messages = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, GroupInfo> groups = new HashMap<>();
    private final Map<String, List<GroupMember>> groupMembers = new HashMap<>();

    private final List<OnReceiveMessageListener> receiveMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnRecallMessageListener> recallMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveSetUserSwitchListener> userSwitchListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveInfoUpdateListener> infoUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStatusChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnConversationInfoUpdateListener> conversationInfoListeners = new CopyOnWriteArrayList<>();
    private final List<OnSettingUpdateListener> settingListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupInfoUpdateListener> groupInfoListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupMembersUpdateListener> groupMembersListeners = new CopyOnWriteArrayList<>();
    private final List<OnRemoveConversationListener> removeConversationListeners = new CopyOnWriteArrayList<>();
    private final List<OnAddConversationListener> addConversationListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserInfoUpdateListener> userInfoListeners = new CopyOnWriteArrayList<>();
    private final List<OnSendMessageListener> sendMessageListeners = new CopyOnWriteArrayList<>();

    /** Answer to a request frame. */
    private interface Reply {
        void onReply(JSONObject reply);
    }

    private ChatManager(String host, int port) {
        this.host = host;
        this.port = port;
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread work = new HandlerThread("chat-work");
        work.start();
        workHandler = new Handler(work.getLooper());
        HandlerThread gameWord = new HandlerThread("chat-game-word");
        gameWord.start();
        gameWordHandler = new Handler(gameWord.getLooper());
        for (Class<?> clazz : CONTENT_CLASSES) {
            contentTypes.put(clazz.getAnnotation(ContentTag.class).type(), clazz);
        }
    }

    /**
     * Sets up the client for the chat server at host:port and tells cb when it is ready. Only the
     * first call creates the client.
     */
    public static void init(Application application, String host, int port, IChatInitCallback cb) {
        synchronized (ChatManager.class) {
            gContext = application;
            if (INST == null) {
                INST = new ChatManager(host, port);
            }
        }
        if (cb != null) {
            INST.mainHandler.post(cb::onComplete);
        }
    }

    public static ChatManager Instance() {
        if (INST == null) {
            throw new IllegalStateException("ChatManager.init has not been called");
        }
        return INST;
    }

    public static Context getgContext() {
        return gContext;
    }

    public void startLog() {
        logEnabled = true;
    }

    private void log(String text) {
        if (logEnabled) {
            Log.d(TAG, text);
        }
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getGameWordHandler() {
        return gameWordHandler;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getToken() {
        return token;
    }

    // ---- connection

    /**
     * Opens the long connection as uid; the status comes to the connection listeners (1 once the
     * server accepted the token, -5 when it did not).
     */
    public synchronized void connect(String uid, String token, String extra) {
        if (webSocket != null) {
            webSocket.cancel();
        }
        this.userId = uid;
        this.token = token;
        this.extra = extra;
        connected = false;
        mainHandler.removeCallbacks(reconnect);
        String url = "ws://" + host + ":" + port + "/";
        log("connect " + uid + " to " + url);
        webSocket = okHttpClient.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    /**
     * Closes the connection and reports -2. With clearSession the user and token are dropped too.
     */
    public void disconnect(boolean clearSession) {
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
            webSocket = null;
            connected = false;
            if (clearSession) {
                userId = null;
                token = null;
            }
            pendingReplies.clear();
            mainHandler.removeCallbacks(reconnect);
            reconnectDelay = 0;
        }
        if (socket != null) {
            socket.close(1000, "disconnect");
        }
        notifyStatus(-2);
    }

    /**
     * After a connection the client did not close (not a disconnect, a kick or a refused token),
     * connects again as the same user after a pause that grows with each failed try.
     */
    private synchronized void scheduleReconnect() {
        reconnectDelay = reconnectDelay == 0 ? 1000 : Math.min(reconnectDelay * 2, 60_000);
        mainHandler.postDelayed(reconnect, reconnectDelay);
    }

    private synchronized void reconnect() {
        if (webSocket == null && userId != null) {
            connect(userId, token, extra);
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            JSONObject frame = new JSONObject();
            try {
                frame.put("cmd", "connect");
                synchronized (ChatManager.this) {
                    frame.put("uid", userId);
                    frame.put("token", token);
                    frame.put("extra", extra);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webSocket.send(frame.toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (ChatManager.this) {
                if (webSocket != ChatManager.this.webSocket) {
                    return;
                }
            }
            try {
                onFrame(new JSONObject(text));
            } catch (JSONException e) {
                log("bad frame " + text);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            boolean wasConnected;
            synchronized (ChatManager.this) {
                if (webSocket != ChatManager.this.webSocket) {
                    return;
                }
                wasConnected = connected;
                connected = false;
                ChatManager.this.webSocket = null;
                scheduleReconnect();
            }
            log("connection failed: " + t);
            // A lost connection is unconnected; a server that can't be reached is down.
            notifyStatus(wasConnected ? -1 : -4);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            synchronized (ChatManager.this) {
                if (webSocket != ChatManager.this.webSocket) {
                    return;
                }
                connected = false;
                ChatManager.this.webSocket = null;
                scheduleReconnect();
            }
            notifyStatus(-1);
        }
    }

    private void onFrame(JSONObject frame) throws JSONException {
        String cmd = frame.optString("cmd");
        switch (cmd) {
            case "status":
                int status = frame.getInt("status");
                synchronized (this) {
                    connected = status == 1;
                    if (connected) {
                        reconnectDelay = 0;
                    }
                    if (status != 1 && webSocket != null) {
                        // The server closes after a refusal; this is not a lost connection.
                        webSocket.cancel();
                        webSocket = null;
                    }
                }
                notifyStatus(status);
                break;
            case "reply":
                Reply reply;
                synchronized (this) {
                    reply = pendingReplies.remove(frame.getLong("seq"));
                }
                if (reply != null) {
                    reply.onReply(frame);
                }
                break;
            case "message":
                onReceive(frame.getJSONObject("message"));
                break;
            case "recalled":
                onRecalled(frame.getLong("messageUid"));
                break;
            case "event":
                onEvent(frame);
                break;
            default:
                log("unknown frame " + cmd);
        }
    }

    private void onEvent(JSONObject frame) {
        final String event = frame.optString("event");
        final String gid = frame.optString("gid");
        mainHandler.post(() -> {
            switch (event) {
                case "joinGroup":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onReceiveJoinGroup(gid);
                    }
                    break;
                case "quitGroup":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onReceiveQuitGroup(gid);
                    }
                    break;
                case "banned":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onBannedStatus(frame.optString("status"));
                    }
                    break;
                case "pullGroupMember":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onReceivePullGroupMember(gid);
                    }
                    break;
                case "infoUpdate":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onReceiveInfoUpdate(frame.optInt("type"), gid);
                    }
                    break;
                case "shareFailure":
                    for (OnReceiveInfoUpdateListener l : infoUpdateListeners) {
                        l.onShareMessageSendFailure(frame.optInt("code"), frame.optString("target"), frame.optInt("convType"));
                    }
                    break;
                case "userSwitch":
                    for (OnReceiveSetUserSwitchListener l : userSwitchListeners) {
                        l.onReceiveSetUserSwitch(frame.optLong("switch"));
                    }
                    break;
                default:
                    log("unknown event " + event);
            }
        });
    }

    private void notifyStatus(int status) {
        mainHandler.post(() -> {
            for (OnConnectionStatusChangeListener l : connectionListeners) {
                l.onConnectionStatusChange(status);
            }
        });
    }

    /**
     * Sends a request frame; the reply comes to reply on the work thread. With no connection,
     * reply gets null at once.
     */
    private void request(String cmd, JSONObject frame, Reply reply) {
        WebSocket socket;
        long id = seq.incrementAndGet();
        synchronized (this) {
            socket = connected ? webSocket : null;
            if (socket != null && reply != null) {
                pendingReplies.put(id, r -> workHandler.post(() -> reply.onReply(r)));
            }
        }
        if (socket == null) {
            if (reply != null) {
                workHandler.post(() -> reply.onReply(null));
            }
            return;
        }
        try {
            frame.put("cmd", cmd);
            frame.put("seq", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.send(frame.toString());
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    // ---- messages

    /**
     * Stores the message, sends it and reports onSendPrepare, then onSendSuccess or onSendFail
     * with the server's error code (-1 without a connection).
     */
    public Message sendMessage(Conversation conversation, MessageContent content) {
        final Message message = new Message();
        message.messageId = localMessageId.incrementAndGet();
        message.conversation = conversation;
        message.content = content;
        message.sender = getUserId();
        message.direction = MessageDirection.Send;
        message.status = MessageStatus.Sending;
        message.serverTime = System.currentTimeMillis();
        storeMessage(message, false);
        final long savedTime = message.serverTime;
        mainHandler.post(() -> {
            for (OnSendMessageListener l : sendMessageListeners) {
                l.onSendPrepare(message, savedTime);
            }
        });
        MessagePayload payload = content.encode();
        JSONObject frame = json("convType", conversation.type.getValue(), "target", conversation.target,
                "line", conversation.line, "contentType", content.getClass().getAnnotation(ContentTag.class).type(),
                "content", payload.binaryContent == null ? "" : new String(payload.binaryContent, StandardCharsets.UTF_8));
        request("send", frame, reply -> {
            final int error = reply == null ? -1 : reply.optInt("error");
            synchronized (this) {
                if (error == 0) {
                    message.messageUid = reply.optLong("messageUid");
                    message.serverTime = reply.optLong("serverTime");
                    message.status = MessageStatus.Sent;
                } else {
                    message.status = MessageStatus.Send_Failure;
                }
            }
            mainHandler.post(() -> {
                for (OnSendMessageListener l : sendMessageListeners) {
                    if (error == 0) {
                        l.onSendSuccess(message);
                    } else {
                        l.onSendFail(message, error);
                    }
                }
            });
        });
        return message;
    }

    /**
     * Asks the server to recall a sent message; the recall comes back to every party as a
     * recalled frame.
     */
    public void recallMessage(Message message) {
        request("recall", json("messageUid", message.messageUid), null);
    }

    private void onReceive(JSONObject m) throws JSONException {
        Message message = new Message();
        message.messageId = localMessageId.incrementAndGet();
        message.messageUid = m.getLong("messageUid");
        message.serverTime = m.getLong("serverTime");
        message.sender = m.getString("from");
        Conversation.ConversationType type = Conversation.ConversationType.type(m.getInt("convType"));
        String me = getUserId();
        boolean fromMe = TextUtils.equals(message.sender, me);
        // A single chat is filed under the other user.
        String target = type == Conversation.ConversationType.Single && !fromMe ? message.sender : m.getString("target");
        message.conversation = new Conversation(type, target, m.optInt("line"));
        message.direction = fromMe ? MessageDirection.Send : MessageDirection.Receive;
        message.status = fromMe ? MessageStatus.Sent : MessageStatus.Unread;
        MessagePayload payload = new MessagePayload();
        payload.contentType = m.getInt("contentType");
        payload.binaryContent = m.optString("content").getBytes(StandardCharsets.UTF_8);
        message.content = decodeContent(payload);
        if (message.content instanceof NotificationMessageContent) {
            ((NotificationMessageContent) message.content).fromSelf = fromMe;
        }
        JSONObject senderInfo = m.optJSONObject("senderInfo");
        if (senderInfo != null) {
            UserInfo userInfo = parseUser(senderInfo);
            synchronized (this) {
                users.put(userInfo.uid, userInfo);
            }
            if (userInfo.extra != null) {
                message.messageExtra = parseGameExtra(userInfo.extra);
            }
        }
        storeMessage(message, !fromMe);
        final List<Message> list = Collections.singletonList(message);
        mainHandler.post(() -> {
            for (OnReceiveMessageListener l : receiveMessageListeners) {
                l.onReceiveMessage(list, false);
            }
        });
    }

    private static GameExtra parseGameExtra(String extra) {
        try {
            JSONObject o = new JSONObject(extra);
            GameExtra gameExtra = new GameExtra();
            gameExtra.level = o.optString("level", null);
            gameExtra.avatar = o.optString("avatar", null);
            gameExtra.avatarThemeId = o.optString("avatarThemeId", null);
            gameExtra.customAvatar = o.optString("customAvatar", null);
            gameExtra.chatThemeId = o.optString("chatThemeId", null);
            gameExtra.name = o.optString("name", null);
            gameExtra.switchVipChatThemeId = o.optInt("switchVipChatThemeId");
            return gameExtra;
        } catch (JSONException e) {
            return null;
        }
    }

    private MessageContent decodeContent(MessagePayload payload) {
        MessageContent content;
        Class<?> clazz = contentTypes.get(payload.contentType);
        try {
            content = clazz == null ? new UnknownMessageContent() : (MessageContent) clazz.newInstance();
        } catch (Exception e) {
            content = new UnknownMessageContent();
        }
        content.decode(payload);
        return content;
    }

    private synchronized void storeMessage(Message message, boolean unread) {
        List<Message> list = messages.get(message.conversation);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(message.conversation, list);
        }
        list.add(message);
        ConversationInfo info = conversations.get(message.conversation);
        if (info == null) {
            info = newConversationInfo(message.conversation, message.serverTime);
        }
        info.lastMessage = message;
        info.timestamp = message.serverTime;
        if (unread) {
            info.unreadCount.unread++;
        }
    }

    private void onRecalled(long messageUid) {
        Message recalled = null;
        synchronized (this) {
            for (Map.Entry<Conversation, List<Message>> entry : messages.entrySet()) {
                Iterator<Message> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    Message message = it.next();
                    if (message.messageUid == messageUid) {
                        it.remove();
                        recalled = message;
                        ConversationInfo info = conversations.get(entry.getKey());
                        if (info != null && info.lastMessage == message) {
                            List<Message> rest = entry.getValue();
                            info.lastMessage = rest.isEmpty() ? null : rest.get(rest.size() - 1);
                        }
                        if (info != null && message.status == MessageStatus.Unread && info.unreadCount.unread > 0) {
                            info.unreadCount.unread--;
                        }
                        break;
                    }
                }
            }
        }
        if (recalled == null) {
            return;
        }
        final Message message = recalled;
        mainHandler.post(() -> {
            for (OnRecallMessageListener l : recallMessageListeners) {
                l.onRecallMessage(message);
            }
        });
    }

    /**
     * The stored messages of the conversation, oldest first.
     */
    public synchronized List<Message> getMessages(Conversation conversation) {
        List<Message> list = messages.get(conversation);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void setMediaMessagePlayed(long messageId) {
        for (List<Message> list : messages.values()) {
            for (Message message : list) {
                if (message.messageId == messageId) {
                    message.status = MessageStatus.Played;
                    return;
                }
            }
        }
    }

    /**
     * Drops the messages of the single chat with target that are older than ageMs.
     */
    public synchronized void clearDbMessage(String target, long ageMs) {
        long before = System.currentTimeMillis() - ageMs;
        for (Map.Entry<Conversation, List<Message>> entry : messages.entrySet()) {
            if (entry.getKey().isPrivate() && TextUtils.equals(entry.getKey().target, target)) {
                Iterator<Message> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    if (it.next().serverTime < before) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Keeps only the newest keepCount messages of the group chat with target.
     */
    public synchronized void clearDbGroupMessage(String target, int keepCount) {
        for (Map.Entry<Conversation, List<Message>> entry : messages.entrySet()) {
            List<Message> list = entry.getValue();
            if (entry.getKey().isGroup() && TextUtils.equals(entry.getKey().target, target) && list.size() > keepCount) {
                list.subList(0, list.size() - keepCount).clear();
            }
        }
    }

    /**
     * Removes the single chat with uid and its messages.
     */
    public void gdprDeleteFriend(String uid) {
        removeConversation(new Conversation(Conversation.ConversationType.Single, uid, 0), true);
    }

    /**
     * Removes every message sent by one of userIds.
     */
    public synchronized void deleteMessageWithUserIds(List<String> userIds) {
        for (List<Message> list : messages.values()) {
            Iterator<Message> it = list.iterator();
            while (it.hasNext()) {
                if (userIds.contains(it.next().sender)) {
                    it.remove();
                }
            }
        }
    }

    // ---- conversations

    private ConversationInfo newConversationInfo(Conversation conversation, long timestamp) {
        ConversationInfo info = new ConversationInfo();
        info.conversation = conversation;
        info.timestamp = timestamp;
        conversations.put(conversation, info);
        return info;
    }

    public synchronized ConversationInfo getConversation(Conversation conversation) {
        return conversations.get(conversation);
    }

    /**
     * The conversations of the given types and lines, the pinned first, then the newest first.
     */
    public synchronized List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        List<ConversationInfo> list = new ArrayList<>();
        for (ConversationInfo info : conversations.values()) {
            if (types.contains(info.conversation.type) && lines.contains(info.conversation.line)) {
                list.add(info);
            }
        }
        Collections.sort(list, (a, b) -> a.isTop != b.isTop ? (a.isTop ? -1 : 1) : Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    /**
     * Makes sure the conversation is in the list.
     */
    public synchronized void setProtoConversation(Conversation conversation) {
        if (!conversations.containsKey(conversation)) {
            newConversationInfo(conversation, System.currentTimeMillis());
        }
    }

    public synchronized void insertConversationToConverationList(int type, String target, int line, long timestamp) {
        Conversation conversation = new Conversation(Conversation.ConversationType.type(type), target, line);
        if (!conversations.containsKey(conversation)) {
            newConversationInfo(conversation, timestamp);
        }
    }

    public void removeConversation(Conversation conversation, boolean clearMsgs) {
        synchronized (this) {
            conversations.remove(conversation);
            if (clearMsgs) {
                messages.remove(conversation);
            }
        }
        mainHandler.post(() -> {
            for (OnRemoveConversationListener l : removeConversationListeners) {
                l.onConversationRemove(conversation);
            }
        });
    }

    public void setConversationTop(Conversation conversation, boolean top) {
        setConversationTop(getConversation(conversation), conversation, top);
    }

    public void setConversationTop(ConversationInfo conversationInfo, Conversation conversation, boolean top) {
        final ConversationInfo info;
        synchronized (this) {
            info = conversations.get(conversation);
            if (info == null) {
                return;
            }
            info.isTop = top;
        }
        mainHandler.post(() -> {
            for (OnConversationInfoUpdateListener l : conversationInfoListeners) {
                l.onConversationTopUpdate(info, top);
            }
        });
    }

    public void notifyAddConversationListener(Conversation conversation) {
        mainHandler.post(() -> {
            for (OnAddConversationListener l : addConversationListeners) {
                l.onConversationAdd(conversation);
            }
        });
    }

    public void clearUnreadStatus(Conversation conversation) {
        clearUnReadStatus(getConversation(conversation), conversation);
    }

    public void clearUnReadStatus(ConversationInfo conversationInfo, Conversation conversation) {
        final ConversationInfo info;
        final UnreadCount original = new UnreadCount();
        synchronized (this) {
            info = conversations.get(conversation);
            if (info == null) {
                return;
            }
            original.unread = info.unreadCount.unread;
            markRead(conversation);
        }
        mainHandler.post(() -> {
            for (OnConversationInfoUpdateListener l : conversationInfoListeners) {
                l.onConversationUnreadStatusClear(info, original);
            }
        });
    }

    /**
     * Clears the unread count without telling the listeners; markRead also marks the stored
     * messages read.
     */
    public synchronized void clearUnreadStatusNoNotify(Conversation conversation, boolean markRead) {
        ConversationInfo info = conversations.get(conversation);
        if (info != null) {
            info.unreadCount.unread = 0;
        }
        if (markRead) {
            markRead(conversation);
        }
    }

    private void markRead(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        if (info != null) {
            info.unreadCount.unread = 0;
        }
        List<Message> list = messages.get(conversation);
        if (list != null) {
            for (Message message : list) {
                if (message.status == MessageStatus.Unread) {
                    message.status = MessageStatus.Readed;
                }
            }
        }
    }

    /**
     * The conversations whose user or group name contains keyword.
     */
    public synchronized List<SearchConversation> searchConversations(String keyword) {
        List<SearchConversation> result = new ArrayList<>();
        for (Conversation conversation : conversations.keySet()) {
            String name;
            if (conversation.isGroup()) {
                GroupInfo groupInfo = groups.get(conversation.target);
                name = groupInfo == null ? null : groupInfo.name;
            } else {
                UserInfo userInfo = users.get(conversation.target);
                name = userInfo == null ? null : userInfo.name;
            }
            if (name != null && name.toLowerCase().contains(keyword.toLowerCase())) {
                SearchConversation item = new SearchConversation();
                item.conversation = conversation;
                item.targetId = conversation.target;
                result.add(item);
            }
        }
        return result;
    }

    // ---- users

    /**
     * The stored user, or a NullUserInfo while it is unknown. With refresh, or when unknown, the
     * server is asked and the user info listeners hear the answer.
     */
    public UserInfo getUserInfo(String uid, boolean refresh) {
        return getUserInfo(uid, null, refresh);
    }

    public UserInfo getUserInfo(String uid, String groupId, boolean refresh) {
        UserInfo userInfo;
        synchronized (this) {
            userInfo = uid == null ? null : users.get(uid);
        }
        if (uid != null && (refresh || userInfo == null)) {
            request("getUserInfo", json("uid", uid, "gid", groupId), reply -> {
                if (reply == null || reply.optJSONObject("user") == null) {
                    return;
                }
                UserInfo fetched = parseUser(reply.optJSONObject("user"));
                synchronized (this) {
                    users.put(fetched.uid, fetched);
                }
                final List<UserInfo> list = Collections.singletonList(fetched);
                mainHandler.post(() -> {
                    for (OnUserInfoUpdateListener l : userInfoListeners) {
                        l.onUserInfoUpdate(list);
                    }
                });
            });
        }
        return userInfo == null ? new NullUserInfo(uid) : userInfo;
    }

    private static UserInfo parseUser(JSONObject o) {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = o.optString("uid");
        userInfo.name = o.optString("name", null);
        userInfo.portrait = o.optString("portrait", null);
        userInfo.extra = o.optString("extra", null);
        userInfo.gameExtra = userInfo.extra == null ? null : parseGameExtra(userInfo.extra);
        return userInfo;
    }

    public String getUserDisplayName(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        return TextUtils.isEmpty(userInfo.name) ? "<" + userInfo.uid + ">" : userInfo.name;
    }

    /**
     * A member's alias in the group, else the user's name.
     */
    public String getGroupMemberDisplayName(String groupId, String memberId) {
        GroupMember member = getGroupMember(groupId, memberId);
        if (member != null && !TextUtils.isEmpty(member.alias)) {
            return member.alias;
        }
        return getUserDisplayName(getUserInfo(memberId, false));
    }

    // ---- groups

    /**
     * The stored group, or one with only the target set while it is unknown (never null). With
     * refresh, or when unknown, the server is asked and the group info listeners hear the answer.
     */
    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        GroupInfo groupInfo;
        synchronized (this) {
            groupInfo = groups.get(groupId);
        }
        if (refresh || groupInfo == null) {
            request("getGroupInfo", json("gid", groupId), reply -> {
                if (reply == null || reply.optJSONObject("group") == null) {
                    return;
                }
                List<GroupInfo> list = Collections.singletonList(storeGroup(reply.optJSONObject("group")));
                notifyGroupInfo(list);
            });
        }
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
            groupInfo.target = groupId;
            groupInfo.name = "";
            groupInfo.groupTextVoiceLevelExtra = new GroupTextVoiceLevelExtra();
        }
        return groupInfo;
    }

    private void notifyGroupInfo(List<GroupInfo> list) {
        mainHandler.post(() -> {
            for (OnGroupInfoUpdateListener l : groupInfoListeners) {
                l.onGroupInfoUpdate(list);
            }
        });
    }

    private GroupInfo storeGroup(JSONObject o) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.target = o.optString("target");
        groupInfo.name = o.optString("name");
        groupInfo.portrait = o.optString("portrait", null);
        groupInfo.isDefault = o.optBoolean("isDefault");
        GroupTextVoiceLevelExtra extra = new GroupTextVoiceLevelExtra();
        JSONObject e = o.optJSONObject("groupTextVoiceLevelExtra");
        if (e != null) {
            extra.bizType = e.optString("bizType", null);
            extra.bizTypeName = e.optString("bizTypeName", null);
            extra.textMinLevel = e.optString("textMinLevel", null);
            extra.voiceMinLevel = e.optString("voiceMinLevel", null);
            extra.sendInterval = e.optInt("sendInterval");
        }
        groupInfo.groupTextVoiceLevelExtra = extra;
        synchronized (this) {
            groups.put(groupInfo.target, groupInfo);
        }
        return groupInfo;
    }

    /**
     * Asks the server for the groups the user is in; callback hears them on the work thread (or
     * onFail(-1) without a connection).
     */
    public void getRequestGroupList(GeneralCallback2 callback) {
        request("getGroupList", new JSONObject(), reply -> {
            if (reply == null) {
                callback.onFail(-1);
                return;
            }
            List<GroupInfo> list = new ArrayList<>();
            JSONArray array = reply.optJSONArray("groups");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(storeGroup(array.optJSONObject(i)));
            }
            callback.onSuccess(list);
        });
    }

    /**
     * The stored member, or null; an unknown group's members are fetched, and the group members
     * listeners hear them.
     */
    public GroupMember getGroupMember(String groupId, String memberId) {
        List<GroupMember> members;
        synchronized (this) {
            members = groupMembers.get(groupId);
        }
        if (members == null) {
            request("getGroupMembers", json("gid", groupId), reply -> {
                JSONArray array = reply == null ? null : reply.optJSONArray("members");
                if (array == null) {
                    return;
                }
                List<GroupMember> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    GroupMember member = new GroupMember();
                    member.groupId = groupId;
                    member.memberId = o.optString("memberId");
                    member.alias = o.optString("alias", null);
                    list.add(member);
                }
                synchronized (this) {
                    groupMembers.put(groupId, list);
                }
                mainHandler.post(() -> {
                    for (OnGroupMembersUpdateListener l : groupMembersListeners) {
                        l.onGroupMembersUpdate(groupId, list);
                    }
                });
            });
            return null;
        }
        for (GroupMember member : members) {
            if (TextUtils.equals(member.memberId, memberId)) {
                return member;
            }
        }
        return null;
    }

    // ---- blacklist

    public void getBlackList(GeneralListCallback callback) {
        request("getBlackList", new JSONObject(), reply -> {
            if (reply == null) {
                mainHandler.post(() -> callback.onFail(-1));
                return;
            }
            List<String> list = new ArrayList<>();
            JSONArray array = reply.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            mainHandler.post(() -> callback.onSuccess(list));
        });
    }

    public void setBlackList(String uid, boolean black, long messageId, GeneralCallback callback) {
        request("setBlackList", json("uid", uid, "black", black, "messageId", messageId), reply -> {
            int error = reply == null ? -1 : reply.optInt("error");
            mainHandler.post(() -> {
                if (error == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFail(error);
                }
            });
        });
    }

    /**
     * The user changed the voice auto-play setting; the setting listeners hear it.
     */
    public void notifyUserSettingChangeAutoPlay(boolean autoPlay) {
        mainHandler.post(() -> {
            for (OnSettingUpdateListener l : settingListeners) {
                l.onSettingUpdate();
            }
        });
    }

    // ---- listener registration

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListeners.remove(listener);
    }

    public void addRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListeners.add(listener);
    }

    public void removeRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListeners.remove(listener);
    }

    public void addOnReceiveSetUserSwitchListener(OnReceiveSetUserSwitchListener listener) {
        userSwitchListeners.add(listener);
    }

    public void addOnReceiveInfoUpdateListenerListener(OnReceiveInfoUpdateListener listener) {
        infoUpdateListeners.add(listener);
    }

    public void addConnectionChangeListener(OnConnectionStatusChangeListener listener) {
        connectionListeners.add(listener);
    }

    public void addConversationInfoUpdateListener(OnConversationInfoUpdateListener listener) {
        conversationInfoListeners.add(listener);
    }

    public void removeConversationInfoUpdateListener(OnConversationInfoUpdateListener listener) {
        conversationInfoListeners.remove(listener);
    }

    public void addSettingUpdateListener(OnSettingUpdateListener listener) {
        settingListeners.add(listener);
    }

    public void removeSettingUpdateListener(OnSettingUpdateListener listener) {
        settingListeners.remove(listener);
    }

    public void addGroupInfoUpdateListener(OnGroupInfoUpdateListener listener) {
        groupInfoListeners.add(listener);
    }

    public void removeGroupInfoUpdateListener(OnGroupInfoUpdateListener listener) {
        groupInfoListeners.remove(listener);
    }

    public void addGroupMembersUpdateListener(OnGroupMembersUpdateListener listener) {
        groupMembersListeners.add(listener);
    }

    public void removeGroupMembersUpdateListener(OnGroupMembersUpdateListener listener) {
        groupMembersListeners.remove(listener);
    }

    public void addRemoveConversationListener(OnRemoveConversationListener listener) {
        removeConversationListeners.add(listener);
    }

    public void removeRemoveConversationListener(OnRemoveConversationListener listener) {
        removeConversationListeners.remove(listener);
    }

    public void addAddConversationListener(OnAddConversationListener listener) {
        addConversationListeners.add(listener);
    }

    public void removeAddConversationListener(OnAddConversationListener listener) {
        addConversationListeners.remove(listener);
    }

    public void addUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        userInfoListeners.add(listener);
    }

    public void removeUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        userInfoListeners.remove(listener);
    }

    public void addSendMessageListener(OnSendMessageListener listener) {
        sendMessageListeners.add(listener);
    }

    public void removeSendMessageListener(OnSendMessageListener listener) {
        sendMessageListeners.remove(listener);
    }
}
