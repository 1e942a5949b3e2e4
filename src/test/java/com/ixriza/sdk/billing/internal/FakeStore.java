package com.ixriza.sdk.billing.internal;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test code's Play Store, handed to the Google flow in place of the real client, for the cases
 * where a test sets the store to sell products or to have been paid. It sells what is in
 * {@link #products}, owns what is in {@link #owned}, and its purchase screen answers
 * {@link #purchaseAnswer}.
 */
class FakeStore extends BillingClient {

    final List<SkuDetails> products = new ArrayList<>();
    final Map<String, List<Purchase>> owned = new HashMap<>();
    final List<String> consumed = new ArrayList<>();
    final List<String> launched = new ArrayList<>();
    final List<String> queried = new ArrayList<>();
    int purchaseAnswer = BillingResponseCode.USER_CANCELED;
    Purchase paidPurchase;

    private final PurchasesUpdatedListener listener;

    FakeStore(PurchasesUpdatedListener listener) {
        this.listener = listener;
        owned.put(SkuType.INAPP, new ArrayList<Purchase>());
        owned.put(SkuType.SUBS, new ArrayList<Purchase>());
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    static SkuDetails product(String sku, String type) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"" + sku + " title\"}");
    }

    static Purchase purchase(String orderId, String sku, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-"
                + orderId + "\",\"purchaseState\":1,\"acknowledged\":" + acknowledged + "}", "signature-" + orderId);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        l.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched.add(activity.getClass().getName());
        listener.onPurchasesUpdated(result(purchaseAnswer), purchaseAnswer == BillingResponseCode.OK
                ? Collections.singletonList(paidPurchase) : null);
        return result(BillingResponseCode.OK);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        queried.add(type);
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned.get(type)));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        consumed.add(params.getPurchaseToken());
        l.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        consumed.add(params.getPurchaseToken());
        l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public void startConnection(BillingClientStateListener l) {
        l.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public void endConnection() {
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
            PriceChangeConfirmationListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }
}
