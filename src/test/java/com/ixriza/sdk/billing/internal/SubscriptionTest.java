package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends BillingTestBase {

    private final List<Object[]> answers = new ArrayList<>();

    @Test
    public void subscriptions_productList_statusFromServerAndStore_subscribe_playPage() throws Exception {
        initPayment();
        List<String> ids = Collections.singletonList("vip");

        // Status from the server, which reads the query: none of the asked products is subscribed.
        IxriZaPayment.requestSubscriptionStatus(ids, IxriZaPayment.GOOGLE, (ok, list) -> answers.add(new Object[]{ok, list}));
        await("status", () -> answers.size() == 1);
        assertEquals(true, answers.get(0)[0]);
        assertEquals(Collections.emptyList(), answers.get(0)[1]);
        assertEquals("vip", reqData(requests("/querySubs").get(0)).getAsJsonArray("productId").get(0).getAsString());

        // The store's subscription products, and its subscription purchases.
        FakeStore store = setStore();
        store.products.add(FakeStore.product("vip", BillingClient.SkuType.SUBS));
        IxriZaPayment.requestSubscriptionProductList(ids, (ok, list) -> answers.add(new Object[]{ok, list}));
        await("products", () -> answers.size() == 2);
        @SuppressWarnings("unchecked")
        List<ProductInfo> products = (List<ProductInfo>) answers.get(1)[1];
        assertEquals("vip", products.get(0).getProductId());
        assertEquals(IxriZaPayment.SUBS, products.get(0).getType());
        IxriZaPayment.getSubscriptionStatus("vip");
        idle();
        assertEquals(Collections.singletonList(BillingClient.SkuType.SUBS), store.queried);

        // Subscribing: the store's purchase screen, unpaid.
        IxriZaPayment.subscribe(payInfo("vip", IxriZaPayment.SUBS));
        await("result", () -> results.size() == 1);
        assertEquals("2:Purchase cancelled", results.get(0));
        assertEquals(1, store.launched.size());

        // The Play Store's subscriptions page.
        IxriZaPayment.openGooglePlaySubs(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());
    }
}
