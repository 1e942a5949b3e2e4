/*
 * Wraps one backend purchase object of type T and carries the product type and cached pay info
 * that validation and consumption need.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

public abstract class BasePurchaseWrapper<T> {
    private int productType;
    private PayInfo payInfo;
    protected T purchase;

    public BasePurchaseWrapper(T purchase) {
        this.purchase = purchase;
    }

    public abstract String getSignature();

    public abstract String getReceiptData();

    public abstract String getOrderId();

    public abstract String getProductId();

    public PayInfo getPayInfo() {
        // Never returns null: an unset pay info yields PayInfo.empty(), which BillingValidateFlow
        // compares by reference to decide whether to reread the cache.
        return payInfo == null ? PayInfo.empty() : payInfo;
    }

    public int getProductType(){
        return productType;
    }

    public T getPurchase() {
        return purchase;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setProductType(int productType){
        this.productType = productType;
    }
}
