package com.ixriza.stubs.server;

import com.google.gson.JsonObject;
import com.ixriza.sdk.billing.internal.util.CryptUtil;

import java.util.ArrayList;
import java.util.Base64;

/**
 * The billing host: server validation of one-time purchases (/requestValidate) and subscriptions
 * (/requestValidateForSubs), and the subscription query (/querySubs). The app sends each of them
 * as its SDK envelope AES-encrypted and Base64-encoded (CryptUtil, with its placeholder key); the
 * stand-in decrypts it with the same routine and reads the order or the query. There is no store
 * here that could have been paid, so the purchase check stays in force: validation refuses every
 * order as unpaid (an SDK failure, UNPAID, naming the order; the SDK takes it as a failed
 * validation, code 100: nothing is consumed and the order stays cached), and the query answers that
 * none of the asked products is subscribed (an empty list). A body it can't decrypt is refused
 * (DECRYPT_FAILED, naming the path). The stand-in has no paid switch. The pay reports go to the
 * Kafka host's /reportToKafka (ReportEndpoints).
 */
final class BillingEndpoints {

    private BillingEndpoints() {
    }

    static void install(StandInServer server) {
        for (String path : new String[]{"/requestValidate", "/requestValidateForSubs", "/querySubs"}) {
            server.route(path, request -> {
                JsonObject order;
                try {
                    order = reqData(request);
                } catch (Exception e) {
                    return StandInServer.Response.sdkFailure("DECRYPT_FAILED",
                            "cannot decrypt the " + request.path.substring(1) + " request (" + request.body.length + " bytes)");
                }
                if (path.equals("/querySubs")) {
                    // the player's subscriptions among the asked products: none
                    return StandInServer.Response.sdkSuccess(new ArrayList<>());
                }
                return StandInServer.Response.sdkFailure("UNPAID", "order " + order.get("transactionSn").getAsString()
                        + " (game order " + order.get("gameOrderSn").getAsString() + ") is not paid");
            });
        }
    }

    /** The business data (reqdata) of a billing body, decrypted as the app encrypted it. */
    private static JsonObject reqData(StandInServer.Request request) throws Exception {
        byte[] envelope = CryptUtil.aesDecryptForByte(Base64.getDecoder().decode(request.body));
        return new StandInServer.Request(request.method, request.path, request.query, request.headers, envelope)
                .reqData().getAsJsonObject();
    }
}
