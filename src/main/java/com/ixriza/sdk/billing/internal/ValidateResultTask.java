/*
 * A Runnable that acts on a validation outcome through the billing flow. When the outcome is
 * valid, it reports code 8 for product type 1 and otherwise purchases the current order again.
 * When the outcome is invalid, it reports the single collected result code.
 */
package com.ixriza.sdk.billing.internal;

class ValidateResultTask implements Runnable {

    private final BillingValidateFlow flow;
    private final boolean valid;

    ValidateResultTask(BillingValidateFlow billingValidateFlow, boolean valid) {
        this.flow = billingValidateFlow;
        this.valid = valid;
    }

    @Override
    public void run() {
        if (valid) {
            //商品类型为1时不自动补发, 只通知存在遗漏订单
            boolean isUnnecessaryReplenishment = flow.currentPayInfo != null && flow.currentPayInfo.getProductType() == 1;
            if (isUnnecessaryReplenishment) {
                flow.billingFlow.purchaseCallback.onComplete(8);
            } else {
                flow.billingFlow.purchase(flow.currentPayInfo);
            }
        } else {
            // A null list, an empty list, or more than one result all lead to code 100.
            if (flow.resultList != null && flow.resultList.size() == 1) {
                flow.billingFlow.purchaseCallback.onComplete((Integer) flow.resultList.get(0));
            } else {
                flow.billingFlow.purchaseCallback.onComplete(100);
            }
        }
    }
}
