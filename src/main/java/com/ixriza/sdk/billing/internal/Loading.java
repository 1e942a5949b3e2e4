package com.ixriza.sdk.billing.internal;

/**
 * Shows and hides the progress dialog around a purchase. PurchaseCallbackProxy hides it before
 * every result.
 */
interface Loading {

    void showDialog();

    void hideDialog();
}
