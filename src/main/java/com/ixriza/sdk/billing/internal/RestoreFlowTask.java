package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.component.util.LogUtil;

/**
 * Queues a restore flow built by the caller, e.g. the one for an item already owned.
 */
class RestoreFlowTask implements Runnable {

    final BaseBillingFlow flow;
    final BaseRestoreFlow restoreFlow;

    RestoreFlowTask(BaseBillingFlow flow, BaseRestoreFlow restoreFlow) {
        this.flow = flow;
        this.restoreFlow = restoreFlow;
    }

    @Override
    public void run() {
        // As in RestoreEnqueueTask: if a restore is already queued, this one is dropped.
        if (flow.restoreQueue.offer(restoreFlow)) {
            LogUtil.e("补单队列（submitRestoreFlow）：" + flow.restoreQueue.size());
            flow.notifyRestore();
        }
    }
}
