package com.ixriza.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's log server (host log, component/logger/network/BasicLogPusher): POST /log/push with a
 * batch of log entries, a JSON array of objects, and the app id in the header appid. It answers how
 * many entries it took; a batch without the app id or with anything but entries is refused (400), and
 * the logger then keeps it.
 */
final class LogEndpoints {

    private LogEndpoints() {
    }

    static void install(StandInServer server) {
        server.route("/log/push", request -> {
            String appId = request.headers.get("appid");
            JsonElement batch = request.json();
            if (appId == null || appId.isEmpty() || !batch.isJsonArray()) {
                return refused("a batch of log entries and its appid are required");
            }
            JsonArray entries = batch.getAsJsonArray();
            for (JsonElement entry : entries) {
                if (!entry.isJsonObject()) {
                    return refused("not a log entry: " + entry);
                }
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("appid", appId);
            answer.put("taken", entries.size());
            return StandInServer.Response.json(StandInServer.GSON.toJson(answer));
        });
    }

    private static StandInServer.Response refused(String message) {
        return new StandInServer.Response(400, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }
}
