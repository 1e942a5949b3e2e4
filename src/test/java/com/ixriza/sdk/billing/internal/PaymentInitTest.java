package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class PaymentInitTest extends BillingTestBase {

    @Test
    public void initConnectsTheGoogleFlowToTheAbsentStore_reviewModeSendsBillingTrafficToTheReviewHost() throws Exception {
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

        // In review mode it goes to the review host (here named on loopback).
        setReviewHost("http://localhost/");
        IxriZaPayment.setGameReviewing(true);
        IxriZaPayment.requestSubscriptionStatus(Collections.singletonList("vip"), IxriZaPayment.GOOGLE, (ok, list) -> { });
        await("review querySubs", () -> requests("/querySubs").size() == 2);
        assertEquals("localhost:" + port(), requests("/querySubs").get(1).headers.get("host"));
    }

    private int port() {
        return HttpUrl.get(server.url()).port();
    }

    /** Points the billing client's review interceptor at a host of this machine. */
    private static void setReviewHost(String url) throws Exception {
        InvocationHandler handler = Proxy.getInvocationHandler(get(BillingApiClient.getInstance(), "apiService"));
        Retrofit retrofit = null;
        for (java.lang.reflect.Field field : handler.getClass().getDeclaredFields()) {
            if (field.getType() == Retrofit.class) {
                field.setAccessible(true);
                retrofit = (Retrofit) field.get(handler);
            }
        }
        for (Interceptor interceptor : ((OkHttpClient) retrofit.callFactory()).interceptors()) {
            if (interceptor.getClass().getSimpleName().equals("ReviewUrlInterceptor")) {
                set(interceptor, "reviewUrl", HttpUrl.get(url));
            }
        }
    }
}
