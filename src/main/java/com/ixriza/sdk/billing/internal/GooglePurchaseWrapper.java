/*
 * Adapts Billing Library Purchase objects to the shared purchase wrapper, exposing order id, first
 * SKU, original JSON as receipt and signature. The static converters build wrapper lists tagged
 * with a product type, optionally matching each purchase to its pending PayInfo.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装订单数据
 */
class GooglePurchaseWrapper extends BasePurchaseWrapper<com.android.billingclient.api.Purchase> {

    GooglePurchaseWrapper(com.android.billingclient.api.Purchase purchase) {
        super(purchase);
    }

    /**
     * Returns null for a null list, otherwise one wrapper per purchase in order, all with the
     * given type and no PayInfo.
     */
    static List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> convert(List<com.android.billingclient.api.Purchase> purchaseList,
            int productType) {
        if (purchaseList != null) {
            List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> purchaseWrapperList = new ArrayList<>(purchaseList.size() * 2);
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                BasePurchaseWrapper<com.android.billingclient.api.Purchase> wrapper = new GooglePurchaseWrapper(purchase);
                wrapper.setProductType(productType);
                purchaseWrapperList.add(wrapper);
            }
            return purchaseWrapperList;
        }
        return null;
    }

    /**
     * Each purchase gets the first PayInfo whose product id equals the purchase's first SKU, or
     * null. For example, pending [A] and purchases [A, B] give A its info and leave B with none.
     */
    static List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> convert(List<com.android.billingclient.api.Purchase> purchaseList,
            List<PayInfo> payInfoList, int productType) {
        if (purchaseList != null) {
            List<BasePurchaseWrapper<com.android.billingclient.api.Purchase>> purchaseWrapperList = new ArrayList<>(purchaseList.size() * 3 / 2);
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                PayInfo payInfo = null;
                if (payInfoList != null) {
                    for (PayInfo payInfo0 : payInfoList) {
                        // The purchase must have at least one SKU, since get(0) is called
                        // unchecked.
                        if (purchase.getSkus().get(0).equals(payInfo0.getProductId())) {
                            payInfo = payInfo0;
                            break;
                        }
                    }
                }
                BasePurchaseWrapper<com.android.billingclient.api.Purchase> wrapper = new GooglePurchaseWrapper(purchase);
                wrapper.setProductType(productType);
                wrapper.setPayInfo(payInfo);
                purchaseWrapperList.add(wrapper);
            }
            return purchaseWrapperList;
        }
        return null;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getProductId() {
        // Only the first SKU identifies the purchase, even if it lists several.
        return purchase.getSkus().get(0);
    }

    @Override
    public String getReceiptData() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

}
