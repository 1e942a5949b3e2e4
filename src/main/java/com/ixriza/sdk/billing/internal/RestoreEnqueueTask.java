/*
 * Builds a restore flow with no PayInfo and launchPay false, so both product types are scanned. It
 * offers the flow to the billing flow's restore queue and signals the processor only if the queue
 * accepts it.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.component.util.LogUtil;

class RestoreEnqueueTask implements Runnable {

    final BaseBillingFlow flow;

    RestoreEnqueueTask(BaseBillingFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        BaseRestoreFlow restoreFlow = flow.createRestoreFlow(null, false);
        // offer returns false when the queue refuses the element, in which case nothing is
        // signalled.
        if (flow.restoreQueue.offer(restoreFlow)) {
            LogUtil.e("补单队列（doRestoreTransaction）：" + flow.restoreQueue.size());
            flow.notifyRestore();
        }
    }

}
