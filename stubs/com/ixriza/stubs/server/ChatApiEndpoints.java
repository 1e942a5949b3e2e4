package com.ixriza.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat HTTP API (host imApp): server time, the chat config, chat login (uid and token, which
 * the chat server stand-in accepts through {@link ChatAccounts}), the GDPR list, translate, report,
 * blacklist, mute status, user-id lookup, user settings and the language channels. A chat user is
 * the game user of the request (appid and gameuid of the common fields); what one call stores (a
 * setting, a blocked user, a channel) the next reads. The config names the resource packs of
 * {@link ChatResourcePacks} on this server. A language channel is a chat group: changing channel
 * moves the user from the old group to the new one on the chat server running in this process.
 * <p>
 * One operators' route is left: standin/chat/sensitiveWords {words: [...]} (a plain JSON body,
 * answered {"ok":true}) sets the word list handed out from now on.
 */
public final class ChatApiEndpoints {
    /** The language channels offered, by gid. */
    static final Map<String, String> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put("en", "English");
        CHANNELS.put("ar", "العربية");
        CHANNELS.put("fr", "Français");
    }

    /** Chat uid by game user ("appid_gameuid"), given at login. */
    static final Map<String, String> UIDS = new ConcurrentHashMap<>();
    /** The user settings (type 1..6 to status) of each chat uid. */
    static final Map<String, Map<Integer, Integer>> SETTINGS = new ConcurrentHashMap<>();
    /** Whom each chat uid has blocked. */
    static final Map<String, Set<String>> BLOCKED = new ConcurrentHashMap<>();
    /** The language channel each chat uid is in. */
    static final Map<String, String> CHANNEL_OF = new ConcurrentHashMap<>();
    /** Reported message ids. */
    static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private ChatApiEndpoints() {
    }

    static void install(StandInServer server) {
        server.route("/app/time/get", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("serverTime", System.currentTimeMillis());
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/config/get", request -> StandInServer.Response.sdkSuccess(
                config(uid(request), request.headers.get("host"))));
        server.route("/app/im/auth", request -> {
            JsonObject body = request.json().getAsJsonObject();
            if (!body.has("gameuid") || body.get("gameuid").isJsonNull() || body.get("gameuid").getAsString().isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "no game user");
            }
            String uid = "u" + Math.abs(gameUser(request).hashCode());
            UIDS.put(gameUser(request), uid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", uid);
            data.put("token", ChatAccounts.issue(uid));
            data.put("line", 0);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/gdpr/getUserList", request -> {
            // No user here asks for erasure, so the list since the given updateTime is empty.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uidList", new ArrayList<>());
            data.put("updateTime", Math.max(System.currentTimeMillis(),
                    request.reqData().getAsJsonObject().get("updateTime").getAsLong()));
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/message/translate", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String lang = request.json().getAsJsonObject().get("lang").getAsString();
            JsonArray ids = JsonParser.parseString(reqData.get("messageIds").getAsString()).getAsJsonArray();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement id : ids) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("mid", id.getAsLong());
                item.put("lang", lang);
                item.put("content", "[" + lang + "] message " + id.getAsLong());
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("messageList", list);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/message/report", request -> {
            REPORTED.add(request.reqData().getAsJsonObject().get("messageId").getAsString());
            return StandInServer.Response.sdkSuccess(null);
        });
        server.route("/app/black/getBlackList", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", new ArrayList<>(BLOCKED.getOrDefault(uid(request), ConcurrentHashMap.newKeySet())));
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/black/setBlack", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            Set<String> blocked = BLOCKED.computeIfAbsent(uid(request), k -> ConcurrentHashMap.newKeySet());
            if (reqData.get("status").getAsInt() == 1) {
                blocked.add(reqData.get("blockedUid").getAsString());
            } else {
                blocked.remove(reqData.get("blockedUid").getAsString());
            }
            return StandInServer.Response.sdkSuccess(null);
        });
        server.route("/app/forbid/getMuteStatus", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            ChatServer chat = ChatServer.current();
            data.put("status", chat != null ? chat.banned(uid(request)) : 0);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/user/getUserId", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String appId = request.json().getAsJsonObject().get("appid").getAsString();
            String uid = UIDS.get(appId + "_" + reqData.get("gameuid").getAsString());
            if (uid == null) {
                return StandInServer.Response.sdkFailure("BUSINESS_USER_NOT_EXIST", "no such user");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", uid);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/user/updateSetting", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            SETTINGS.computeIfAbsent(uid(request), k -> new ConcurrentHashMap<>())
                    .put(reqData.get("type").getAsInt(), reqData.get("status").getAsInt());
            return StandInServer.Response.sdkSuccess(null);
        });
        server.route("/app/lang/getChannelList", request -> {
            int pageIndex = request.reqData().getAsJsonObject().get("pageIndex").getAsInt();
            String current = CHANNEL_OF.getOrDefault(uid(request), "en");
            List<Map<String, Object>> list = new ArrayList<>();
            if (pageIndex <= 1) {
                CHANNELS.forEach((gid, name) -> {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("gid", gid);
                    item.put("name", name);
                    item.put("status", gid.equals(current) ? 1 : 0);
                    list.add(item);
                });
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/lang/getChannel", request -> {
            String gid = CHANNEL_OF.getOrDefault(uid(request), "en");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("gid", gid);
            data.put("name", CHANNELS.get(gid));
            data.put("total", CHANNELS.size());
            data.put("pageSize", 20);
            return StandInServer.Response.sdkSuccess(data);
        });
        server.route("/app/lang/changeChannel", request -> {
            String gid = request.reqData().getAsJsonObject().get("gid").getAsString();
            if (!CHANNELS.containsKey(gid)) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "no such channel");
            }
            String uid = uid(request);
            String old = CHANNEL_OF.put(uid, gid);
            ChatServer chat = ChatServer.current();
            if (chat != null) {
                if (old != null && !old.equals(gid)) {
                    chat.quitGroup(old, uid);
                }
                if (!chat.hasGroup(gid)) {
                    chat.putGroup(gid, CHANNELS.get(gid), false, "lang");
                }
                chat.joinGroup(gid, uid);
            }
            return StandInServer.Response.sdkSuccess(null);
        });

        server.route("/standin/chat/sensitiveWords", request -> {
            List<String> words = new ArrayList<>();
            for (JsonElement word : request.json().getAsJsonObject().getAsJsonArray("words")) {
                words.add(word.getAsString());
            }
            ChatResourcePacks.setSensitiveWords(words);
            return ok();
        });
        ChatResourcePacks.install(server);
    }

    private static StandInServer.Response ok() {
        return StandInServer.Response.json("{\"ok\":true}");
    }

    /** "appid_gameuid" of the request's common fields. */
    private static String gameUser(StandInServer.Request request) {
        JsonObject body = request.json().getAsJsonObject();
        return body.get("appid").getAsString() + "_" + body.get("gameuid").getAsString();
    }

    /** The chat uid of the request's game user; the game user itself before its first login. */
    private static String uid(StandInServer.Request request) {
        String gameUser = gameUser(request);
        return UIDS.getOrDefault(gameUser, gameUser);
    }

    /** The chat config, with the user's stored settings and the packs on the server at host. */
    private static Map<String, Object> config(String uid, String host) throws java.io.IOException {
        Map<Integer, Integer> settings = SETTINGS.getOrDefault(uid, new ConcurrentHashMap<>());
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("avatar", ChatResourcePacks.url(host, "avatar"));
        resource.put("avatarTheme", ChatResourcePacks.url(host, "avatarTheme"));
        resource.put("vip", ChatResourcePacks.url(host, "vip"));
        resource.put("chat", ChatResourcePacks.url(host, "chat"));
        List<Map<String, Object>> expressions = new ArrayList<>();
        for (String name : ChatResourcePacks.EMOTIONS) {
            Map<String, Object> emotion = new LinkedHashMap<>();
            emotion.put("name", name);
            emotion.put("url", ChatResourcePacks.url(host, "emotion-" + name));
            expressions.add(emotion);
        }
        Map<String, Object> chatConfig = new LinkedHashMap<>();
        chatConfig.put("voice", 1);
        chatConfig.put("voiceMinLevel", "0");
        chatConfig.put("textMinLevel", "0");
        chatConfig.put("sendInterval", 2);
        Map<String, Object> userSetting = new LinkedHashMap<>();
        userSetting.put("transaction", settings.getOrDefault(1, 0));
        userSetting.put("voice", settings.getOrDefault(2, 0));
        userSetting.put("push", settings.getOrDefault(3, 1));
        userSetting.put("vipLevel", settings.getOrDefault(4, 1));
        userSetting.put("avatarTheme", settings.getOrDefault(5, 1));
        userSetting.put("chatTheme", settings.getOrDefault(6, 1));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("imSwitch", 1);
        config.put("privateChatPreview", 1);
        config.put("langChannelSwitch", 1);
        config.put("blacklist", 1);
        config.put("messageReport", 1);
        config.put("messageKeepTime", 7L * 24 * 3600 * 1000);
        config.put("reportInterval", 180);
        config.put("vipSettingView", 7);
        config.put("chatConfig", chatConfig);
        config.put("userSetting", userSetting);
        config.put("resource", resource);
        config.put("expressions", expressions);
        config.put("sensitiveWord", ChatResourcePacks.url(host, "sensitiveword"));
        return config;
    }
}
