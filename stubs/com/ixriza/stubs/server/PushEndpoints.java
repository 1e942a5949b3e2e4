package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push host (push/base/http/PushApiService), in the SDK envelope. registerDevice ties a device
 * token to a user; messageOpen records a tapped notification by its msginfo's taskid and answers
 * whether the token was registered, and to whom. A body without userid and devicetoken is refused.
 */
final class PushEndpoints {

    private PushEndpoints() {
    }

    static void install(StandInServer server) {
        // device token -> user id
        final Map<String, String> devices = new ConcurrentHashMap<>();
        server.route("/registerDevice", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String userId = text(reqData.get("userid"));
            String token = text(reqData.get("devicetoken"));
            if (userId.isEmpty() || token.isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "userid and devicetoken are required");
            }
            devices.put(token, userId);
            Map<String, Object> answer = new HashMap<>();
            answer.put("userid", userId);
            answer.put("devicetoken", token);
            return StandInServer.Response.sdkSuccess(answer);
        });
        server.route("/messageOpen", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String token = text(reqData.get("devicetoken"));
            String msgInfo = text(reqData.get("msginfo"));
            if (token.isEmpty() || msgInfo.isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "devicetoken and msginfo are required");
            }
            JsonElement taskId = JsonParser.parseString(msgInfo).getAsJsonObject().get("taskid");
            Map<String, Object> answer = new HashMap<>();
            answer.put("taskid", taskId == null ? "" : taskId.getAsString());
            answer.put("registered", devices.containsKey(token));
            answer.put("userid", devices.get(token));
            return StandInServer.Response.sdkSuccess(answer);
        });
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
