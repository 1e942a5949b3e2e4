/*
 * A Runnable that reports code 8 to the billing flow's purchase callback when it runs.
 */
package com.ixriza.sdk.billing.internal;

class ValidateCompleteTask implements Runnable {

    private final BillingValidateFlow flow;

    ValidateCompleteTask(BillingValidateFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        flow.billingFlow.purchaseCallback.onComplete(8);
    }
}
