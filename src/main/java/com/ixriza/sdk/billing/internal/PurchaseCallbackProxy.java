/*
 * Wraps the caller's purchase callback. The loading dialog is hidden before every completion is
 * forwarded, and a message is filled in for calls that pass only a code.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.IxriZaPayment;

class PurchaseCallbackProxy implements IxriZaPayment.PurchaseCallback {

    private IxriZaPayment.PurchaseCallback origin;

    private Loading loading;

    PurchaseCallbackProxy(IxriZaPayment.PurchaseCallback origin, Loading loading) {
        this.origin = origin;
        this.loading = loading;
    }

    /**
     * The message comes from ResultMessages for the given code.
     */
    void onComplete(int code) {
        onComplete(code, ResultMessages.getMessage(code));
    }

    @Override
    public void onInit() {
        origin.onInit();
    }

    @Override
    public final void onComplete(int code, String message) {
        loading.hideDialog();
        origin.onComplete(code, message);
    }

}
