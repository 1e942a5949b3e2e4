package com.ixriza.stubs.server;

/**
 * The billing host: server validation of one-time purchases (/requestValidate) and subscriptions
 * (/requestValidateForSubs), and the subscription query (/querySubs). The app sends each of them
 * as its SDK envelope AES-encrypted by the native library libcryptutil, which holds the key; the
 * stand-in has no key and decrypts nothing, so it reads no order from these bodies (without the
 * library the app sends them empty) and refuses them as the server refuses a request it cannot
 * decrypt: an SDK failure naming the path, with no rspdata, so no BillingHttpResult status
 * (1 delivered, 2 and 4 already delivered, 3 timed out) and no purchase is confirmed. The pay
 * reports go to the Kafka host's /reportToKafka (ReportEndpoints).
 */
final class BillingEndpoints {

    private BillingEndpoints() {
    }

    static void install(StandInServer server) {
        for (String path : new String[]{"/requestValidate", "/requestValidateForSubs", "/querySubs"}) {
            server.route(path, request -> StandInServer.Response.sdkFailure("DECRYPT_FAILED",
                    "cannot decrypt the " + request.path.substring(1) + " request (" + request.body.length + " bytes)"));
        }
    }
}
