package com.ixriza.stubs.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ad-report host (report/base/http/SdkAdReportApiService): POST index.php?s=Report/{name} with
 * the SDK's signed body. Each report is answered with its name and the fields read from its
 * reqdata; a name the service doesn't have is refused. Signatures are not checked.
 */
final class AdReportEndpoints {

    private static final Set<String> REPORTS = new HashSet<>(Arrays.asList("sdk_report", "activate", "login",
            "online", "guide", "event", "error", "emulator", "startup", "launch", "channel"));

    private AdReportEndpoints() {
    }

    static void install(StandInServer server) {
        server.route("/index.php", request -> {
            String route = request.query.get("s");
            String name = route != null && route.startsWith("Report/") ? route.substring("Report/".length()) : null;
            if (!REPORTS.contains(name)) {
                return StandInServer.Response.sdkFailure("NOT_FOUND", "no report " + route);
            }
            JsonObject fields = request.reqData().getAsJsonObject();
            Map<String, Object> received = new HashMap<>();
            received.put("report", name);
            received.put("fields", fields);
            return StandInServer.Response.sdkSuccess(received);
        });
    }
}
