package com.ixriza.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat long-connection server, which can't be had here. A plain WebSocket server
 * on loopback (RFC 6455 text frames, written on java.net) speaking the JSON frames of
 * com.ixriza.im.client.remote.ChatManager. It holds users, groups, blacklists and messages in
 * memory, accepts the token ChatAccounts issued, relays messages between connected users (and
 * keeps them for users not connected until they connect), and pushes the group and user events
 * that the set-up methods below cause.
 * <p>
 * The events come about as on a real server: by what other connected users do in a group (frames
 * addGroupMember {gid, uid}, kickGroupMember {gid, uid}, quitGroup {gid}, setGroupName {gid, name};
 * each also posts the group's notification message), by a send the server refuses (share failure),
 * and by the set-up methods, which the tests call as an operator would. The stand-in HTTP server's
 * one operators' route, standin/chat/sensitiveWords, sets the word list and leaves this server
 * alone; its chat API (ChatApiEndpoints) reaches the chat server running in this process
 * ({@link #current()}) for the mute status and the language channels.
 */
public final class ChatServer {
    public static final int DEFAULT_PORT = 28181;

    private final ServerSocket serverSocket;
    private final AtomicLong messageUids = new AtomicLong(1000);
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> members = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    private final Map<String, Integer> banned = new ConcurrentHashMap<>();
    private final List<Stored> messages = new ArrayList<>();

    /** The chat server last started in this process and not stopped. */
    private static volatile ChatServer current;

    /** A message and who is to get it. */
    private static final class Stored {
        final JsonObject message;
        final Set<String> pending;

        Stored(JsonObject message, Set<String> pending) {
            this.message = message;
            this.pending = pending;
        }
    }

    private ChatServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "chat-server");
        accept.setDaemon(true);
        accept.start();
    }

    public static ChatServer start(int port) throws IOException {
        ChatServer server = new ChatServer(port);
        current = server;
        return server;
    }

    /** The chat server running in this process, or null. */
    public static ChatServer current() {
        return current;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        if (current == this) {
            current = null;
        }
        serverSocket.close();
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    // ---- state the tests and the HTTP stand-in set up

    /** A user with the game's JSON in extra (level, avatar, name...). */
    public void putUser(String uid, String name, String portrait, String extra) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("name", name);
        user.addProperty("portrait", portrait);
        user.addProperty("extra", extra);
        users.put(uid, user);
    }

    /** A group and its members, without pushing anything. */
    public void putGroup(String gid, String name, boolean isDefault, String bizType, String... memberIds) {
        putGroup(gid, name, isDefault, bizType, "0", "0", 0, memberIds);
    }

    /**
     * A group with the levels a member needs to send text or voice in it and the seconds between
     * two of a member's messages, without pushing anything.
     */
    public void putGroup(String gid, String name, boolean isDefault, String bizType, String textMinLevel,
                         String voiceMinLevel, int sendInterval, String... memberIds) {
        JsonObject group = new JsonObject();
        group.addProperty("target", gid);
        group.addProperty("name", name);
        group.addProperty("portrait", "");
        group.addProperty("isDefault", isDefault);
        JsonObject extra = new JsonObject();
        extra.addProperty("bizType", bizType);
        extra.addProperty("bizTypeName", name);
        extra.addProperty("textMinLevel", textMinLevel);
        extra.addProperty("voiceMinLevel", voiceMinLevel);
        extra.addProperty("sendInterval", sendInterval);
        group.add("groupTextVoiceLevelExtra", extra);
        groups.put(gid, group);
        Set<String> set = memberSet(gid);
        for (String memberId : memberIds) {
            set.add(memberId);
        }
    }

    public void joinGroup(String gid, String uid) {
        memberSet(gid).add(uid);
        push(uid, event("joinGroup", gid));
    }

    public void quitGroup(String gid, String uid) {
        memberSet(gid).remove(uid);
        push(uid, event("quitGroup", gid));
    }

    /** Renames the group and tells its members (info update type 1). */
    public void renameGroup(String gid, String name) {
        groups.get(gid).addProperty("name", name);
        JsonObject event = event("infoUpdate", gid);
        event.addProperty("type", 1);
        for (String uid : memberSet(gid)) {
            push(uid, event);
        }
    }

    /** Changes the user's game data and tells the user (info update type 0). */
    public void updateUserExtra(String uid, String extra) {
        users.get(uid).addProperty("extra", extra);
        JsonObject event = event("infoUpdate", "");
        event.addProperty("type", 0);
        push(uid, event);
    }

    /**
     * Creates or changes a user. A user the server knew hears it as an info update (type 0) and is
     * asked to fetch its data again in each of its groups.
     */
    public void updateUser(String uid, String name, String portrait, String extra) {
        boolean known = users.containsKey(uid);
        putUser(uid, name, portrait, extra);
        if (known) {
            JsonObject event = event("infoUpdate", "");
            event.addProperty("type", 0);
            push(uid, event);
            for (String gid : groupsOf(uid)) {
                pullGroupMember(gid, uid);
            }
        }
    }

    /**
     * Creates or changes a group and adds the members named. The members it had hear the change as
     * an info update (type 1), the new ones as joining the group.
     */
    public void updateGroup(String gid, String name, boolean isDefault, String bizType, String textMinLevel,
                            String voiceMinLevel, int sendInterval, String... memberIds) {
        boolean known = groups.containsKey(gid);
        Set<String> before = new LinkedHashSet<>(memberSet(gid));
        putGroup(gid, name, isDefault, bizType, textMinLevel, voiceMinLevel, sendInterval, memberIds);
        JsonObject update = event("infoUpdate", gid);
        update.addProperty("type", 1);
        for (String uid : memberSet(gid)) {
            if (!before.contains(uid)) {
                push(uid, event("joinGroup", gid));
            } else if (known) {
                push(uid, update);
            }
        }
    }

    /** Asks the user's client to fetch its data in the group again. */
    public void pullGroupMember(String gid, String uid) {
        push(uid, event("pullGroupMember", gid));
    }

    /** Mutes (status 1) or unmutes (0) the user everywhere. */
    /** The muted status of a user: 0 free to speak. */
    public int banned(String uid) {
        return banned.getOrDefault(uid, 0);
    }

    public void setBanned(String uid, int status) {
        banned.put(uid, status);
        JsonObject event = event("banned", "");
        event.addProperty("status", String.valueOf(status));
        push(uid, event);
    }

    /** The user's chat switch, pushed as it is. */
    public void setUserSwitch(String uid, long value) {
        JsonObject event = event("userSwitch", "");
        event.addProperty("switch", value);
        push(uid, event);
    }

    /** Throws the user out: status -7, then the connection closes. */
    public void kick(String uid) {
        Session session = sessions.remove(uid);
        if (session != null) {
            session.send(status(-7));
            session.close();
        }
    }

    public boolean isConnected(String uid) {
        return sessions.containsKey(uid);
    }

    public boolean hasGroup(String gid) {
        return groups.containsKey(gid);
    }

    public boolean hasUser(String uid) {
        return users.containsKey(uid);
    }

    /** The groups uid is a member of. */
    public List<String> groupsOf(String uid) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : members.entrySet()) {
            if (entry.getValue().contains(uid)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    public Set<String> membersOf(String gid) {
        return memberSet(gid);
    }

    // ---- frames

    private Set<String> memberSet(String gid) {
        return members.computeIfAbsent(gid, k -> ConcurrentHashMap.newKeySet());
    }

    private static JsonObject event(String name, String gid) {
        JsonObject event = new JsonObject();
        event.addProperty("cmd", "event");
        event.addProperty("event", name);
        event.addProperty("gid", gid);
        return event;
    }

    private static JsonObject status(int status) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "status");
        frame.addProperty("status", status);
        return frame;
    }

    private void push(String uid, JsonObject frame) {
        Session session = sessions.get(uid);
        if (session != null) {
            session.send(frame);
        }
    }

    private void onFrame(Session session, JsonObject frame) {
        String cmd = frame.get("cmd").getAsString();
        if (cmd.equals("connect")) {
            String uid = frame.get("uid").getAsString();
            String token = frame.has("token") && !frame.get("token").isJsonNull() ? frame.get("token").getAsString() : null;
            if (!ChatAccounts.check(uid, token)) {
                session.send(status(-5));
                session.close();
                return;
            }
            session.uid = uid;
            Session old = sessions.put(uid, session);
            if (old != null && old != session) {
                old.send(status(-7));
                old.close();
            }
            session.send(status(1));
            deliverPending(uid);
            return;
        }
        if (session.uid == null) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "reply");
        reply.add("seq", frame.get("seq"));
        switch (cmd) {
            case "send":
                send(session.uid, frame, reply);
                break;
            case "recall":
                recall(session.uid, frame.get("messageUid").getAsLong(), reply);
                break;
            case "getUserInfo": {
                String uid = frame.get("uid").getAsString();
                JsonObject user = users.get(uid);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("uid", uid);
                }
                reply.add("user", user);
                break;
            }
            case "getGroupInfo": {
                JsonObject group = groups.get(frame.get("gid").getAsString());
                if (group != null) {
                    reply.add("group", group);
                }
                break;
            }
            case "getGroupList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Set<String>> entry : members.entrySet()) {
                    if (entry.getValue().contains(session.uid) && groups.containsKey(entry.getKey())) {
                        list.add(groups.get(entry.getKey()));
                    }
                }
                reply.add("groups", list);
                break;
            }
            case "getGroupMembers": {
                JsonArray list = new JsonArray();
                for (String memberId : memberSet(frame.get("gid").getAsString())) {
                    JsonObject member = new JsonObject();
                    member.addProperty("memberId", memberId);
                    list.add(member);
                }
                reply.add("members", list);
                break;
            }
            case "getBlackList": {
                JsonArray list = new JsonArray();
                for (String uid : blackSet(session.uid)) {
                    list.add(uid);
                }
                reply.add("list", list);
                break;
            }
            case "addGroupMember":
            case "kickGroupMember":
            case "quitGroup":
            case "setGroupName":
                groupAction(session.uid, cmd, frame, reply);
                break;
            case "setBlackList":
                if (frame.get("black").getAsBoolean()) {
                    blackSet(session.uid).add(frame.get("uid").getAsString());
                } else {
                    blackSet(session.uid).remove(frame.get("uid").getAsString());
                }
                break;
            default:
                reply.addProperty("error", -1);
        }
        session.send(reply);
    }

    /**
     * What a member does in a group: add a user, remove one, leave, rename it. Errors: 103 no such
     * group, 9 the actor is not a member (or the removed user is not one). The group hears it as
     * the notification message of the action, sent by the actor.
     */
    private void groupAction(String actor, String cmd, JsonObject frame, JsonObject reply) {
        String gid = frame.get("gid").getAsString();
        JsonObject group = groups.get(gid);
        if (group == null) {
            reply.addProperty("error", 103);
            return;
        }
        Set<String> set = memberSet(gid);
        if (!set.contains(actor)) {
            reply.addProperty("error", 9);
            return;
        }
        JsonObject content = new JsonObject();
        switch (cmd) {
            case "addGroupMember": {
                String uid = frame.get("uid").getAsString();
                if (set.contains(uid)) {
                    return;
                }
                set.add(uid);
                push(uid, event("joinGroup", gid));
                content.addProperty("gn", group.get("name").getAsString());
                content.addProperty("on", name(actor));
                notice(actor, gid, 105, content);
                break;
            }
            case "kickGroupMember": {
                String uid = frame.get("uid").getAsString();
                if (!set.contains(uid)) {
                    reply.addProperty("error", 9);
                    return;
                }
                content.addProperty("t", uid);
                content.addProperty("tn", name(uid));
                content.addProperty("gn", group.get("name").getAsString());
                content.addProperty("o", actor);
                notice(actor, gid, 106, content);
                set.remove(uid);
                push(uid, event("quitGroup", gid));
                break;
            }
            case "quitGroup":
                content.addProperty("g", gid);
                content.addProperty("o", actor);
                notice(actor, gid, 107, content);
                set.remove(actor);
                push(actor, event("quitGroup", gid));
                break;
            default:
                content.addProperty("g", gid);
                content.addProperty("gn", frame.get("name").getAsString());
                notice(actor, gid, 110, content);
                renameGroup(gid, frame.get("name").getAsString());
        }
    }

    /** The user's name, or the uid when the server has none. */
    private String name(String uid) {
        JsonObject user = users.get(uid);
        return user != null && user.has("name") && !user.get("name").isJsonNull() ? user.get("name").getAsString() : uid;
    }

    /** A group notification message from the actor to every member (the actor too). */
    private void notice(String actor, String gid, int contentType, JsonObject content) {
        JsonObject message = new JsonObject();
        message.addProperty("messageUid", messageUids.incrementAndGet());
        message.addProperty("serverTime", System.currentTimeMillis());
        message.addProperty("from", actor);
        message.addProperty("convType", 1);
        message.addProperty("target", gid);
        message.addProperty("line", 0);
        message.addProperty("contentType", contentType);
        message.addProperty("content", content.toString());
        Stored stored = new Stored(message, ConcurrentHashMap.newKeySet());
        stored.pending.addAll(memberSet(gid));
        synchronized (messages) {
            messages.add(stored);
        }
        for (String uid : memberSet(gid)) {
            deliverPending(uid);
        }
    }

    /** The game level in the user's extra JSON, 0 when it has none. */
    private int level(String uid) {
        try {
            JsonObject extra = JsonParser.parseString(users.get(uid).get("extra").getAsString()).getAsJsonObject();
            return Integer.parseInt(extra.get("level").getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Set<String> blackSet(String uid) {
        return blacklists.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * Errors: 101 the sender is muted, 103 no such group, 9 not a member, 104 (text) or 106 (voice,
     * content type 2) the sender's level is below the group's minimum, 246 the receiver blocked
     * the sender. A failed share (1003, 1004) is also pushed to the sender as a share failure.
     */
    private void send(String from, JsonObject frame, JsonObject reply) {
        int convType = frame.get("convType").getAsInt();
        String target = frame.get("target").getAsString();
        Set<String> receivers = new LinkedHashSet<>();
        int error = 0;
        if (banned.getOrDefault(from, 0) != 0) {
            error = 101;
        } else if (convType == 1) {
            if (!groups.containsKey(target)) {
                error = 103;
            } else if (!memberSet(target).contains(from)) {
                error = 9;
            } else if (level(from) < minLevel(target, frame.get("contentType").getAsInt() == 2 ? "voiceMinLevel" : "textMinLevel")) {
                error = frame.get("contentType").getAsInt() == 2 ? 106 : 104;
            } else {
                receivers.addAll(memberSet(target));
                receivers.remove(from);
            }
        } else if (blackSet(target).contains(from)) {
            error = 246;
        } else {
            receivers.add(target);
        }
        if (error != 0) {
            reply.addProperty("error", error);
            int contentType = frame.get("contentType").getAsInt();
            if (contentType == 1003 || contentType == 1004) {
                JsonObject event = event("shareFailure", "");
                event.addProperty("code", error);
                event.addProperty("target", target);
                event.addProperty("convType", convType);
                push(from, event);
            }
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageUid", messageUids.incrementAndGet());
        message.addProperty("serverTime", System.currentTimeMillis());
        message.addProperty("from", from);
        message.addProperty("convType", convType);
        message.addProperty("target", target);
        message.add("line", frame.get("line"));
        message.add("contentType", frame.get("contentType"));
        message.add("content", frame.get("content"));
        if (users.containsKey(from)) {
            message.add("senderInfo", users.get(from));
        }
        Stored stored = new Stored(message, ConcurrentHashMap.newKeySet());
        stored.pending.addAll(receivers);
        synchronized (messages) {
            messages.add(stored);
        }
        reply.add("messageUid", message.get("messageUid"));
        reply.add("serverTime", message.get("serverTime"));
        for (String uid : receivers) {
            deliverPending(uid);
        }
    }

    private int minLevel(String gid, String key) {
        try {
            return Integer.parseInt(groups.get(gid).getAsJsonObject("groupTextVoiceLevelExtra").get(key).getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void deliverPending(String uid) {
        Session session = sessions.get(uid);
        if (session == null) {
            return;
        }
        List<JsonObject> due = new ArrayList<>();
        synchronized (messages) {
            for (Stored stored : messages) {
                if (stored.pending.remove(uid)) {
                    due.add(stored.message);
                }
            }
        }
        for (JsonObject message : due) {
            JsonObject frame = new JsonObject();
            frame.addProperty("cmd", "message");
            frame.add("message", message);
            session.send(frame);
        }
    }

    /** Only the sender recalls; the sender and the receivers hear it. */
    private void recall(String uid, long messageUid, JsonObject reply) {
        Stored found = null;
        synchronized (messages) {
            for (Stored stored : messages) {
                if (stored.message.get("messageUid").getAsLong() == messageUid) {
                    found = stored;
                }
            }
            if (found == null || !found.message.get("from").getAsString().equals(uid)) {
                reply.addProperty("error", -1);
                return;
            }
            messages.remove(found);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "recalled");
        frame.addProperty("messageUid", messageUid);
        Set<String> parties = new LinkedHashSet<>();
        parties.add(uid);
        String target = found.message.get("target").getAsString();
        if (found.message.get("convType").getAsInt() == 1) {
            parties.addAll(memberSet(target));
        } else {
            parties.add(target);
        }
        for (String party : parties) {
            push(party, frame);
        }
    }

    // ---- WebSocket

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "chat-server-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            InputStream in = socket.getInputStream();
            String key = null;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            session = new Session(socket);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                int opcode = b0 & 0x0f;
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = (in.read() << 8) | in.read();
                } else if (length == 127) {
                    length = 0;
                    for (int i = 0; i < 8; i++) {
                        length = (length << 8) | in.read();
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) length);
                for (int i = 0; mask != null && i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    session.write(0x88, new byte[0]);
                    break;
                } else if (opcode == 9) {
                    session.write(0x8a, payload);
                } else if (opcode == 1 || opcode == 0) {
                    text.write(payload);
                    if ((b0 & 0x80) != 0) {
                        JsonObject frame = JsonParser.parseString(new String(text.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
                        text.reset();
                        onFrame(session, frame);
                    }
                }
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            if (session != null) {
                if (session.uid != null) {
                    sessions.remove(session.uid, session);
                }
                session.close();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(bytes, read, length - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
        return bytes;
    }

    /** One client connection. */
    private static final class Session {
        final Socket socket;
        volatile String uid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void send(JsonObject frame) {
            try {
                write(0x81, frame.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        synchronized void write(int head, byte[] payload) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(head);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write(i >= 4 ? 0 : (payload.length >>> (8 * i)) & 0xff);
                }
            }
            out.write(payload);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
