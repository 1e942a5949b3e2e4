/*
 * Calls processRestore repeatedly on whatever thread runs it. InterruptedException is swallowed
 * and the loop continues, so the thread never ends by itself.
 */
package com.ixriza.sdk.billing.internal;

class RestoreLoop implements Runnable {

    final BaseBillingFlow flow;

    RestoreLoop(BaseBillingFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        while (true) {
            try {
                flow.processRestore();
            } catch (InterruptedException ignored) {
            }
        }
    }

}
