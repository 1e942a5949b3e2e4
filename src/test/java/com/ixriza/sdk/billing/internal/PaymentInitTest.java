package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.billing.IxriZaPayment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentInitTest extends BillingTestBase {

    @Test
    public void initConnectsTheGoogleFlowToTheAbsentStore_reviewModeSendsBillingTrafficToTheAssetsReviewHost() throws Exception {
        // MyNativeActivity's initPayment: the review flag, then init on the game's activity.
        IxriZaPayment.setGameReviewing(false);
        initPayment();

        // The Google flow is built and its client finds no Play Store: no onInit, a connectFail log.
        assertEquals(GoogleBillingFlow.class, googleFlow().getClass());
        assertFalse(googleFlow().isConnected);
        assertEquals(0, inits);
        await("connectFail log", () -> loggedEntries().contains("\"event\":\"connectFail\""));
        assertTrue(loggedEntries().contains("\"code\":3"));

        // Outside review mode a billing request goes to the billing host (the asset's).
        IxriZaPayment.requestSubscriptionStatus(Collections.singletonList("vip"), IxriZaPayment.GOOGLE, (ok, list) -> { });
        await("querySubs", () -> requests("/querySubs").size() == 1);
        assertEquals("127.0.0.1:" + port(), requests("/querySubs").get(0).headers.get("host"));

        // In review mode it goes to the review host, the asset's billing betaUrl: the stand-in.
        IxriZaPayment.setGameReviewing(true);
        List<Object> answers = new ArrayList<>();
        IxriZaPayment.requestSubscriptionStatus(Collections.singletonList("vip"), IxriZaPayment.GOOGLE, (ok, list) -> answers.add(ok));
        await("review querySubs", () -> answers.size() == 1);
        assertEquals(Arrays.asList(true), answers);
        assertEquals(2, requests("/querySubs").size());
    }

    private int port() {
        return HttpUrl.get(server.url()).port();
    }
}
