package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK common host's server config (core/serverconfig/ServerConfigApiService). Each app id gets
 * its config version (updateTime, seconds) at its first request; a client that already holds that
 * version gets "{}" (nothing changed), any other client the config: the social addresses, the
 * security password on for every server and VIP level ("all"), push open reports on, API sampling
 * of a few user centre and avatar paths, and the info logs (which carry the samples) on.
 */
final class ServerConfigEndpoints {

    static final String GET_SERVER_CONFIG = "/getServerConfig";
    /** API sampling: one of every two calls of the listed paths, by monitored host */
    static final int API_LOG_RATE = 1;
    static final Map<String, List<String>> API_LOG_LIST = Map.of(
            "uc", List.of("/user/autoLogin", "/user/getInfo"),
            "avatar", List.of("/avatar/getLatestAvatarInfo", "/avatar/uploadSubmit"));

    private ServerConfigEndpoints() {
    }

    static void install(StandInServer server) {
        final Map<String, Long> versions = new ConcurrentHashMap<>();
        server.route(GET_SERVER_CONFIG, request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            JsonElement appId = reqData.get("appId");
            if (appId == null || appId.getAsString().isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "appId missing");
            }
            JsonElement clientTime = reqData.get("updateTime");
            long held = clientTime == null ? 0 : clientTime.getAsLong();
            long version = versions.computeIfAbsent(appId.getAsString(),
                    id -> Math.max(1, System.currentTimeMillis() / 1000));
            Map<String, Object> config = new HashMap<>();
            if (held < version) {
                config.put("updateTime", version);
                config.putAll(SocialEndpoints.serverConfigFields(server.url()));
                config.put("safePass", true);
                config.put("safePassServerList", Collections.singletonList("all"));
                config.put("safePassVipList", Collections.singletonList("all"));
                config.put("pushDataReport", true);
                config.put("apiLogRate", API_LOG_RATE);
                config.put("apiLogList", API_LOG_LIST);
                config.put("sdkLogger", Collections.singletonMap("infoEnable", true));
            }
            return StandInServer.Response.sdkSuccess(config);
        });
    }
}
