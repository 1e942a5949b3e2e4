package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * One-time products are consumed, so they can be bought again; subscriptions are acknowledged,
 * once. Uses the client of the flow that made the purchase.
 */
class GoogleConsumeFlow extends BaseConsumeFlow<Purchase> {

    private final BillingClient billingClient;

    GoogleConsumeFlow(GoogleBillingFlow billingFlow, BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    void consume(BasePurchaseWrapper<Purchase> wrapper, int productType, final ConsumeCallback callback) {
        Purchase purchase = wrapper.getPurchase();
        if (productType == 0) {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    callback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                            result.getResponseCode());
                }
            });
        } else if (purchase.isAcknowledged()) {
            // An acknowledged subscription has nothing left to do.
            callback.onComplete(true, BillingClient.BillingResponseCode.OK);
        } else {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    callback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                            result.getResponseCode());
                }
            });
        }
    }
}
