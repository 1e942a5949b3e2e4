package com.ixriza.sdk.billing.internal.exception;

/**
 * A validation request that got no usable answer ("http") or that the server timed out
 * ("timeout"). ValidateRetryPolicy retries only these.
 */
public class BillingHttpException extends Exception {

    public BillingHttpException(String message) {
        super(message);
    }
}
