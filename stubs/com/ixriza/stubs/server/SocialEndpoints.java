package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The social servers (community, FAQ and game support hosts, SDK envelope) and the social H5 pages
 * they serve.
 * <ul>
 * <li>community/updateGamePlayer: the player's community user id, the same for the same app,
 * player and server at every call, a new one for a new player;</li>
 * <li>faq/isShowAid: the "aid" entry is shown to a player in the game (a request naming a player
 * and a server);</li>
 * <li>community, faq and eventNotice /getUnreadMessageCount: the messages posted for that app and
 * player (and, for the community, the user id it was given) on that board;</li>
 * <li>standin/social/message: what the community, the support staff or the event team would do,
 * posting a message for a player: {"board": "community"|"faq"|"eventNotice", "appId",
 * "playerId"}.</li>
 * </ul>
 * The pages (community, support, event notices, questionnaire, lottery) answer a small HTML page,
 * their preload manifest ("mainfest.json", as the SDK's preload names it) lists their script, and
 * share/default.png is the settings share picture. {@link #serverConfigFields(String)} gives the
 * server config's addresses of all of them. The script names the pages' picture upload address,
 * h5/upload: a multipart "file" is kept and served back at the address it answers ({"url"}).
 */
final class SocialEndpoints {

    static final String H5_VERSION = "1.0.0";
    private static final String UPLOAD = "h5/upload";
    private static final String[] PAGES = {"h5/community/", "h5/support/", "h5/gamesupport/eventNotice/",
            "h5/gamesupport/questionnaire/", "h5/lottery/"};
    /** A 1x1 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private SocialEndpoints() {
    }

    /**
     * The server config's social fields, for a server at baseUrl.
     */
    static Map<String, Object> serverConfigFields(String baseUrl) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("communityH5Url", baseUrl + "h5/community/");
        fields.put("communityH5Version", H5_VERSION);
        fields.put("supportH5Url", baseUrl + "h5/support/");
        fields.put("supportH5Version", H5_VERSION);
        fields.put("gameSupportDomain", baseUrl + "h5/gamesupport/");
        fields.put("eventH5Version", H5_VERSION);
        fields.put("lotteryUrl", baseUrl + "h5/lottery/");
        fields.put("shareUrl", baseUrl + "h5/share/default.png");
        fields.put("termsForUsageUrl", baseUrl + "h5/terms/usage.html");
        fields.put("privacyPolicyUrl", baseUrl + "h5/terms/privacy.html");
        return fields;
    }

    static void install(StandInServer server) {
        final Map<String, Long> communityUsers = new ConcurrentHashMap<>();
        final AtomicLong nextCommunityUser = new AtomicLong(10001);
        final Map<String, AtomicInteger> messages = new ConcurrentHashMap<>();

        server.route("/community/updateGamePlayer", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String playerId = text(reqData, "playerId");
            if (playerId.isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "playerId missing");
            }
            String key = appId(request) + "|" + playerId + "|" + text(reqData, "serverId");
            long id = communityUsers.computeIfAbsent(key, k -> nextCommunityUser.getAndIncrement());
            Map<String, Object> answer = new HashMap<>();
            answer.put("communityUserId", id);
            return StandInServer.Response.sdkSuccess(answer);
        });
        server.route("/faq/isShowAid", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            Map<String, Object> answer = new HashMap<>();
            answer.put("isShowAid", !text(reqData, "playerId").isEmpty() && !text(reqData, "serverId").isEmpty());
            return StandInServer.Response.sdkSuccess(answer);
        });
        for (String board : new String[]{"community", "faq", "eventNotice"}) {
            server.route("/" + board + "/getUnreadMessageCount", request -> {
                JsonObject reqData = request.reqData().getAsJsonObject();
                AtomicInteger count = messages.get(board + "|" + appId(request) + "|" + text(reqData, "playerId"));
                Map<String, Object> answer = new HashMap<>();
                answer.put("count", count == null ? 0 : count.get());
                return StandInServer.Response.sdkSuccess(answer);
            });
        }
        server.route("/standin/social/message", request -> {
            JsonObject json = request.json().getAsJsonObject();
            String key = text(json, "board") + "|" + text(json, "appId") + "|" + text(json, "playerId");
            int count = messages.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
            return StandInServer.Response.json("{\"count\":" + count + "}");
        });

        for (String page : PAGES) {
            server.route("/" + page, request -> html("<!DOCTYPE html><html><head><script src=\"app.js\"></script>"
                    + "</head><body></body></html>"));
            server.route("/" + page + "app.js", request -> new StandInServer.Response(200, "application/javascript",
                    ("window.social && window.social.request('getNativeInfo', '{\"callbackId\":\"0\"}');\n"
                            + "function uploadImages(paths) {\n"
                            + "  var url = 'http://" + request.headers.get("host") + "/" + UPLOAD + "';\n"
                            + "  window.social.request(paths.length == 1 ? 'uploadImage' : 'uploadMultiImages',"
                            + " JSON.stringify({callbackId: 'upload', params: {url: url, path: paths[0], paths: paths}}));\n"
                            + "}\n").getBytes(StandardCharsets.UTF_8)));
            server.route("/" + page + "mainfest.json", request -> StandInServer.Response.json(
                    "{\"global\":[\"http://" + request.headers.get("host") + "/" + page + "app.js\"]}"));
        }
        server.route("/h5/terms/usage.html", request -> html("<html><body>Terms of Use</body></html>"));
        server.route("/h5/terms/privacy.html", request -> html("<html><body>Privacy Policy</body></html>"));
        server.route("/h5/share/default.png", request -> new StandInServer.Response(200, "image/png", PICTURE));
        final AtomicInteger images = new AtomicInteger();
        server.route("/" + UPLOAD, request -> {
            MediaEndpoints.Part file = MediaEndpoints.multipart(request).get("file");
            if (file == null || file.bytes.length == 0) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "file missing");
            }
            final byte[] bytes = file.bytes;
            String path = "h5/images/" + images.incrementAndGet() + ".jpg";
            server.route("/" + path, get -> new StandInServer.Response(200, "image/jpeg", bytes));
            Map<String, Object> answer = new HashMap<>();
            answer.put("url", "http://" + request.headers.get("host") + "/" + path);
            return StandInServer.Response.sdkSuccess(answer);
        });
    }

    private static StandInServer.Response html(String text) {
        return new StandInServer.Response(200, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope's app id. */
    private static String appId(StandInServer.Request request) {
        return text(request.json().getAsJsonObject(), "appid");
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
