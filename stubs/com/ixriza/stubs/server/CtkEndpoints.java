package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ctk report host (com.ixriza.ctk.http.report.ReportApi). Bodies are the signed envelope
 * {app_id, bundleid, sdid, sign_type, ts, params = JSON text, sign}; the signature is not checked.
 * Answers are {code, message, data = URL-encoded JSON text}, code 0 on success; a body without
 * app_id gets code 1.
 */
final class CtkEndpoints {

    private static final String PREFIX = "/apiauth/ixriza.data.report.";
    private static final String[] LOG_STAGES = {
            "launch", "activate", "login", "online", "guide", "channel", "event", "sdk", "client", "error", "startup"};

    private CtkEndpoints() {
    }

    static void install(StandInServer server) {
        // The SLB list: the host the client asked for, served by this server's own address.
        server.route(PREFIX + "run.sip/1.0.0/list", request -> answer(request, envelope -> {
            String host = request.headers.get("host");
            Map<String, Object> address = new HashMap<>();
            address.put("domain", host.replaceFirst(":\\d+$", ""));
            address.put("ip", InetAddress.getLoopbackAddress().getHostAddress());
            List<Object> ipList = new ArrayList<>();
            ipList.add(address);
            Map<String, Object> data = new HashMap<>();
            data.put("ip_list", ipList);
            return data;
        }));
        server.route(PREFIX + "run.sip/1.0.0/check", request -> answer(request, envelope -> new HashMap<>()));
        // dtime: this server's clock less the client's, in seconds.
        server.route(PREFIX + "run.time/1.0.0/sync", request -> answer(request, envelope -> {
            long clientTime = params(envelope).get("time").getAsLong();
            Map<String, Object> data = new HashMap<>();
            data.put("dtime", System.currentTimeMillis() / 1000 - clientTime);
            return data;
        }));
        // The report settings this server gives every app: send at once, batches every 180 s.
        server.route(PREFIX + "run.event/1.0.0/list", request -> answer(request, envelope -> {
            Map<String, Object> config = new HashMap<>();
            config.put("name", "default");
            config.put("policy", 1);
            config.put("period", 180);
            config.put("max_size", 100);
            List<Object> configs = new ArrayList<>();
            configs.add(config);
            Map<String, Object> data = new HashMap<>();
            data.put("event_configs", configs);
            return data;
        }));
        // Each log stage takes a batch in params.loglist and answers how many it has taken so far.
        final Map<String, AtomicLong> received = new ConcurrentHashMap<>();
        for (final String stage : LOG_STAGES) {
            server.route(PREFIX + "log/1.0.0/" + stage, request -> answer(request, envelope -> {
                int count = params(envelope).getAsJsonArray("loglist").size();
                String key = envelope.get("app_id").getAsString() + "/" + stage;
                long total = received.computeIfAbsent(key, k -> new AtomicLong()).addAndGet(count);
                Map<String, Object> data = new HashMap<>();
                data.put("received", count);
                data.put("total", total);
                return data;
            }));
        }
    }

    private interface Handler {
        Object handle(JsonObject envelope) throws Exception;
    }

    private static StandInServer.Response answer(StandInServer.Request request, Handler handler) throws Exception {
        JsonObject envelope = request.json().getAsJsonObject();
        Map<String, Object> answer = new HashMap<>();
        if (!envelope.has("app_id")) {
            answer.put("code", 1);
            answer.put("message", "app_id missing");
            answer.put("data", "");
        } else {
            answer.put("code", 0);
            answer.put("message", "");
            answer.put("data", URLEncoder.encode(StandInServer.GSON.toJson(handler.handle(envelope)), "UTF-8"));
        }
        return StandInServer.Response.json(StandInServer.GSON.toJson(answer));
    }

    private static JsonObject params(JsonObject envelope) {
        JsonElement params = envelope.get("params");
        return params == null ? new JsonObject() : JsonParser.parseString(params.getAsString()).getAsJsonObject();
    }
}
