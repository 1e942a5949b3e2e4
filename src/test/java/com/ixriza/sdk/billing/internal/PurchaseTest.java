package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import and.ixriza.moderndead.GameHost;
import and.ixriza.moderndead.UnityMessages;
import and.ixriza.moderndead.UnityPlayerActivity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.RecordingReportInstance;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
    public void paidPurchaseIsRefusedUnpaidByTheServer_itsCachedOrderIsReportedUnconsumed() throws Exception {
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
        JsonObject order = reqData(requests("/requestValidate").get(0));
        assertEquals("GPA.1", order.get("transactionSn").getAsString());
        assertEquals("game-order-1", order.get("gameOrderSn").getAsString());
        await("channelpayresult", () -> kafkaEvents().contains("channelpayresult"));
        String key = Base64.encodeToString("GPA.1".getBytes(), Base64.NO_WRAP);
        await("cached order", () -> cachedOrderKeys().contains(key));

        // The server has no payment for it: refused, so nothing is consumed and the order stays cached.
        await("validation failure log", () -> loggedEntries().contains("Validate Failed"));
        assertTrue(store.consumed.isEmpty());
        assertTrue(cachedOrderKeys().contains(key));
        assertEquals(1, results.size());

        // A restore that finds nothing in the store reports the cached order, read back, with its fields.
        IxriZaPayment.restoreTransaction();
        await("unconsumedorder", () -> kafkaEvents().contains("unconsumedorder"));
        JsonObject fields = kafkaFields("unconsumedorder");
        assertEquals("GPA.1", fields.get("transactionsn").getAsString());
        assertEquals("game-order-1", fields.get("gameorderid").getAsString());
        assertEquals("gems_100", fields.get("productid").getAsString());
        assertEquals("4.99", fields.get("paidamount").getAsString());
        assertEquals(1, fields.get("unconsumedcount").getAsInt());
    }

    /**
     * The one exception to the unpaid server: Unity's purchase in the game, the store set paid and
     * validation answered paid by this test (its own route on the game's server).
     */
    @Test
    public void paidPurchaseFromUnity_isValidatedConsumedReportedAndDropped() throws Exception {
        List<String> reported = new ArrayList<>();
        IReportInstance recorder = RecordingReportInstance.of(IxriZaDataPlatform.IXRIZA, reported);
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            ReportManager.getInstance().registerReportInstance(recorder);
            // The game's start has set the asset's hosts: billing goes to the game's server.
            billingClientOnTheHostsSet();
            host.server.route("/requestValidate", request -> StandInServer.Response.sdkSuccess(Collections.singletonMap("status", 1)));
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            game.UnityCallSDK("{\"method_name\":\"initPayment\",\"isReview\":false}");
            idle();
            FakeStore store = setStore();
            store.products.add(FakeStore.product("gems_100", BillingClient.SkuType.INAPP));
            store.purchaseAnswer = BillingClient.BillingResponseCode.OK;
            store.paidPurchase = FakeStore.purchase("GPA.6", "gems_100", false);

            game.UnityCallSDK("{\"method_name\":\"purchase\",\"productId\":\"gems_100\",\"productQuantiy\":\"1\","
                    + "\"paidAmount\":\"4.99\",\"goodId\":\"g-1\",\"goodQuantiy\":\"1\",\"goodDetail\":\"{\\\"name\\\":\\\"gems\\\"}\","
                    + "\"goodAmount\":\"4.99\",\"goodCurrency\":\"USD\",\"orderCreated\":\"1700000000\","
                    + "\"gameOrderSn\":\"o-1\",\"gameUid\":\"u-1\",\"serverId\":\"s-9\",\"zoneId\":\"7\","
                    + "\"roleId\":\"42\",\"paidCurrency\":\"USD\",\"payChannel\":2,\"extensionInfo\":\"\","
                    + "\"level\":10,\"vipLevel\":3,\"pushId\":0,\"productType\":0}");

            await("consumed", () -> store.consumed.contains("token-GPA.6"));
            assertEquals(Arrays.asList("{\"method_name\":\"CB_Purchase\",\"result\":{\"status\":0,\"errorMsg\":\"Purchase succeeded\"}}"),
                    unity.to("SDKManager", "SDKCallBack"));
            await("reported", () -> reported.contains("reportPay[4.99]"));
            String key = Base64.encodeToString("GPA.6".getBytes(), Base64.NO_WRAP);
            await("order dropped", () -> !cachedOrderKeys().contains(key));
        } finally {
            ((List<?>) get(ReportManager.getInstance(), "reportInstanceList")).remove(recorder);
        }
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
