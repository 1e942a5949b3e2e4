/*
 * Lists purchases for the restore flow using synchronous queryPurchases on the shared client. A
 * restore started right after a purchase attempt queries only the pending product's type;
 * otherwise both in-app and subscription purchases are queried. Acknowledged subscriptions are
 * then dropped.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 补单
 */
class GoogleRestoreFlow extends BaseRestoreFlow<com.android.billingclient.api.Purchase> {

    private BillingClient billingClient;

    GoogleRestoreFlow(BaseBillingFlow<com.android.billingclient.api.Purchase> baseBillingFlow, PayInfo payInfo,
            boolean launchPay, BillingClient billingClient) {
        super(baseBillingFlow, payInfo, launchPay);

        this.billingClient = billingClient;
    }

    /**
     * Returns null when the queries find nothing. If something is found but every entry is
     * filtered out, it returns an empty list instead.
     */
    @Override
    List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> queryUnConsumedPurchases() {
        List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> purchaseWrapperList = new ArrayList<>();
        Purchase.PurchasesResult result;
        // The type code 0 maps to in-app and anything else to subscriptions; the wrappers get the
        // pending type code.
        if (launchPay && currentPayInfo != null) {
            String productType = currentPayInfo.getProductType() == 0 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
            result = billingClient.queryPurchases(productType);
            List<com.android.billingclient.api.Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty()) {
                purchaseWrapperList.addAll(
                        GooglePurchaseWrapper.convert(purchaseList, currentPayInfo.getProductType()));
            }

        } else {
            // In-app results are tagged 0 and subscription results 1, which the filter below
            // depends on.
            result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<com.android.billingclient.api.Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty()) {
                purchaseWrapperList.addAll(GooglePurchaseWrapper.convert(purchaseList, 0));
            }
            result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            purchaseList = result.getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty()) {
                purchaseWrapperList.addAll(
                        GooglePurchaseWrapper.convert(purchaseList, 1));
            }
        }

        if (purchaseWrapperList.size() <= 0) {
            return null;
        }

        // An iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> iterator = purchaseWrapperList.iterator();

        while (iterator.hasNext()) {
            BasePurchaseWrapper<com.android.billingclient.api.Purchase> purchaseWrapper = iterator.next();
            // Only subscriptions are filtered; in-app entries are always kept. A subscription is
            // dropped once acknowledged.
            if (purchaseWrapper.getProductType() == 1) {
                if (purchaseWrapper.purchase.isAcknowledged()) {
                    LogUtil.d("过滤已确认的订阅订单");
                    iterator.remove();
                }
            }
        }

        return purchaseWrapperList;
    }
}
