/*
 * Handles the result of consuming a purchase. On success it reports code 0 to the validate flow
 * and then deletes the cached order by its order id. On failure it reports a consume-fail event
 * with the order id, retry count and result code. It then retries the consume through the validate
 * flow, or gives up with code 100.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.BillingReporter;

import java.util.HashMap;
import java.util.Map;

class ConsumeRetryCallback implements ConsumeCallback {

    private final BillingValidateFlow validateFlow;
    private final BasePurchaseWrapper purchaseWrapper;
    private final BaseConsumeFlow consumeFlow;
    private final int retryCount;
    private final boolean retryEnabled;

    ConsumeRetryCallback(BillingValidateFlow billingValidateFlow, BasePurchaseWrapper purchase
            , int retryCount, BaseConsumeFlow consumeFlow, boolean retryEnabled) {
        this.validateFlow = billingValidateFlow;
        this.purchaseWrapper = purchase;
        this.retryCount = retryCount;
        this.consumeFlow = consumeFlow;
        this.retryEnabled = retryEnabled;
    }

    @Override
    public void onComplete(boolean success, int resultCode) {
        if (success) {
            validateFlow.notifyComplete(0);
            validateFlow.billingFlow.deleteCache(purchaseWrapper.getOrderId());
        } else {
            Map<String, Object> reportMap = new HashMap<>(3, 1.0F);
            reportMap.put(ReportNames.ReportParamKeys.TRANSACTION_SN, purchaseWrapper.getOrderId());
            reportMap.put("retryCount", retryCount);
            reportMap.put("code", resultCode);
            BillingReporter.reportInfo(ReportNames.ReportFailEvents.CONSUME_FAIL, reportMap);

            // Starting from 0, a first failure retries with count 1. A second failure, now at 1,
            // ends with code 100, so there are at most two attempts.
            if (retryCount < 1) {
                validateFlow.doConsumeFlow(consumeFlow, purchaseWrapper, retryCount + 1, retryEnabled);
            } else {
                validateFlow.notifyComplete(100);
            }
        }
    }
}
