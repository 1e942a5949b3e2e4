package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.billing.internal.util.CryptUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The report hosts: the business-data report (host dataReport, in the SDK envelope) and the Kafka
 * report (host kafkaReport, {code, message, data} with code "0" on success). Each answers with
 * what it took from the request; signatures are not checked. A body without the fields read
 * below gets a 500. A Kafka event's fields (cxt) come AES-encrypted by the app (CryptUtil, with its
 * placeholder key); the stand-in decrypts them with the same routine.
 */
final class ReportEndpoints {

    private ReportEndpoints() {
    }

    static void install(StandInServer server) {
        // body {appid, name, body = URL-encoded JSON of the event's fields, timestamp, sign}
        server.route("/businessDataReport", request -> {
            JsonObject json = request.json().getAsJsonObject();
            Map<String, Object> received = new HashMap<>();
            received.put("name", json.get("name").getAsString());
            received.put("body", JsonParser.parseString(URLDecoder.decode(json.get("body").getAsString(), "UTF-8")));
            return StandInServer.Response.sdkSuccess(received);
        });
        // body {topic, time, sign, data: {when, where, what, cxt, whom: {name, ...}}}; answers {topic, name, cxt}
        server.route("/reportToKafka", request -> {
            JsonObject json = request.json().getAsJsonObject();
            Map<String, Object> received = new HashMap<>();
            received.put("topic", json.get("topic").getAsString());
            received.put("name", json.getAsJsonObject("data").getAsJsonObject("whom").get("name").getAsString());
            // an event without fields sends cxt as {}
            JsonElement cxt = json.getAsJsonObject("data").get("cxt");
            received.put("cxt", cxt.isJsonObject() ? cxt : JsonParser.parseString(new String(
                    CryptUtil.aesDecryptForByte(Base64.getDecoder().decode(cxt.getAsString())), StandardCharsets.UTF_8)));
            Map<String, Object> answer = new HashMap<>();
            answer.put("code", "0");
            answer.put("message", "");
            answer.put("data", URLEncoder.encode(StandInServer.GSON.toJson(received), "UTF-8"));
            return StandInServer.Response.json(StandInServer.GSON.toJson(answer));
        });
    }
}
