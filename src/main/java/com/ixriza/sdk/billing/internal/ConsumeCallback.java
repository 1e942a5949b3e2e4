package com.ixriza.sdk.billing.internal;

/**
 * Result of one consume (or acknowledge) call; resultCode is the store's response code.
 */
interface ConsumeCallback {

    void onComplete(boolean success, int resultCode);
}
