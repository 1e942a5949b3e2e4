package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends BillingTestBase {

    @Test
    public void purchaseEndsInTheStoresUnpaidAnswer() throws Exception {
        initPayment();

        // The absent store has no product details: code 1, after the click-pay report.
        IxriZaPayment.purchase(payInfo("gems_100", IxriZaPayment.INAPP));
        await("result", () -> results.size() == 1);
        assertEquals("1:Product not found", results.get(0));
        await("clickpay", () -> kafkaEvents().contains("clickpay"));

        // A store that sells it: the details, the purchase screen on the game's activity, and its
        // unpaid answer (the player cancelled) with code 2.
        FakeStore store = setStore();
        store.products.add(FakeStore.product("gems_100", BillingClient.SkuType.INAPP));
        IxriZaPayment.purchase(payInfo("gems_100", IxriZaPayment.INAPP));
        await("result", () -> results.size() == 2);
        assertEquals("2:Purchase cancelled", results.get(1));
        assertEquals(Arrays.asList(activity.getClass().getName()), store.launched);
        await("purchaseFail logs", () -> loggedEntries().split("\"event\":\"purchaseFail\"").length == 3);

        // An order the game filled in wrongly never reaches the store: code 3.
        PayInfo invalid = payInfo("gems_100", IxriZaPayment.INAPP);
        invalid.setPaidAmount("0");
        IxriZaPayment.purchase(invalid);
        await("result", () -> results.size() == 3);
        assertEquals("3:Invalid purchase request", results.get(2));
        assertEquals(1, store.launched.size());
        await("clickpay", () -> kafkaEvents().equals(Arrays.asList("clickpay", "clickpay", "clickpay")));
    }

    @Test
    public void paidPurchaseIsSentForValidation_theServerCannotReadItWithoutTheCryptoLibrary() throws Exception {
        initPayment();
        FakeStore store = setStore();
        store.products.add(FakeStore.product("gems_100", BillingClient.SkuType.INAPP));
        store.purchaseAnswer = BillingClient.BillingResponseCode.OK;
        store.paidPurchase = FakeStore.purchase("GPA.1", "gems_100", false);

        IxriZaPayment.purchase(payInfo("gems_100", IxriZaPayment.INAPP));

        // The store's success goes to the game at once; the order is cached and sent for validation.
        await("result", () -> results.size() == 1);
        assertEquals("0:Purchase succeeded", results.get(0));
        await("validation", () -> requests("/requestValidate").size() == 1);
        await("channelpayresult", () -> kafkaEvents().contains("channelpayresult"));
        String key = Base64.encodeToString("GPA.1".getBytes(), Base64.NO_WRAP);
        await("cached order", () -> cachedOrderKeys().contains(key));

        // Without libcryptutil the body is empty, the server can't read it, so nothing is confirmed:
        // the purchase is not consumed and its order stays cached for a later restore.
        assertEquals(0, requests("/requestValidate").get(0).body.length);
        await("validation failure log", () -> loggedEntries().contains("Validate Failed"));
        assertTrue(store.consumed.isEmpty());
        assertTrue(cachedOrderKeys().contains(key));
        assertEquals(1, results.size());
    }

    private static String cachedOrderKeys() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("96bfb86fe2578bde").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        StringBuilder keys = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT col_key FROM t_96bfb86fe2578bde", null)) {
            while (cursor.moveToNext()) {
                keys.append(cursor.getString(0)).append('\n');
            }
        } finally {
            db.close();
        }
        return keys.toString();
    }
}
