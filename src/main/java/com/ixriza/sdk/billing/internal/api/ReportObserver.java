/*
 * Receives the result of one pay-event report and calls the optional callback on success only.
 * Failures are left to the parent observer and reach no callback here.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.report.base.http.KafkaReportHttpResultObserver;

class ReportObserver extends KafkaReportHttpResultObserver {
    private final BillingReporter.Callback callback;
    private final BillingApiClient owner;

    ReportObserver(BillingApiClient owner, boolean isInterceptFailedRsp, BillingReporter.Callback callback) {
        super(isInterceptFailedRsp);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String rspData) throws Exception {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
