package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends BillingTestBase {

    @Test
    public void unconsumedPurchasesAreReportedAndSentForValidation_onRestoreGameOnlineAndReturnFromBackground()
            throws Exception {
        initPayment();
        GoogleBillingFlow flow = googleFlow();

        // A store with an unconsumed purchase, and an acknowledged subscription that is left alone.
        FakeStore store = setStore();
        store.owned.get(BillingClient.SkuType.INAPP).add(FakeStore.purchase("GPA.2", "gems_100", false));
        store.owned.get(BillingClient.SkuType.SUBS).add(FakeStore.purchase("GPA.3", "vip", true));
        IxriZaPayment.restoreTransaction();
        awaitRestore(flow, 1);

        // The game comes online: restored again, and from now on on every return from background.
        IxriZaCore.gameOnline("player", "uid-1", "s1", "0", "1.0");
        awaitRestore(flow, 2);
        game.pause().stop();
        game.restart().resume();
        awaitRestore(flow, 3);

        assertEquals(Arrays.asList("inapp", "subs", "inapp", "subs", "inapp", "subs"), store.queried);
        assertTrue(store.consumed.isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void itemAlreadyOwnedIsRestoredBeforeBuyingAgain() throws Exception {
        initPayment();
        FakeStore store = setStore();
        store.products.add(FakeStore.product("gems_100", BillingClient.SkuType.INAPP));
        store.products.add(FakeStore.product("vip", BillingClient.SkuType.SUBS));
        store.purchaseAnswer = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;

        // The owned one-time product goes to validation; unconfirmed, the purchase fails with 100.
        store.owned.get(BillingClient.SkuType.INAPP).add(FakeStore.purchase("GPA.4", "gems_100", false));
        IxriZaPayment.purchase(payInfo("gems_100", IxriZaPayment.INAPP));
        await("result", () -> results.size() == 1);
        assertEquals("100:Restoring the purchase failed", results.get(0));
        assertEquals(1, requests("/requestValidate").size());
        // (A restore queued while one runs is dropped: the next purchase comes after it.)
        GoogleBillingFlow flow = googleFlow();
        await("restore end", () -> flow.restoreQueue.isEmpty());

        // An owned subscription already acknowledged has nothing to restore: code 8.
        store.owned.get(BillingClient.SkuType.SUBS).add(FakeStore.purchase("GPA.5", "vip", true));
        IxriZaPayment.subscribe(payInfo("vip", IxriZaPayment.SUBS));
        await("result", () -> results.size() == 2);
        assertEquals("8:The item is already owned", results.get(1));
        assertEquals(1, requests("/requestValidate").size());
    }

    /** Waits for the n-th restore's replenishment report and validation, and for its end. */
    private void awaitRestore(GoogleBillingFlow flow, int n) throws Exception {
        await("restore " + n, () -> requests("/requestValidate").size() == n
                && kafkaEvents().stream().filter("replenishmentpay"::equals).count() == n
                && flow.restoreQueue.isEmpty());
    }
}
