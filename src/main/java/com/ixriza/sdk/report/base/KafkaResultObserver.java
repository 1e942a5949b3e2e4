/*
 * Receives the Kafka report response: isShowToast goes straight to the superclass and onSuccess
 * does nothing with the returned string.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.report.base.http.KafkaReportHttpResultObserver;

class KafkaResultObserver extends KafkaReportHttpResultObserver {
    final BusinessDataReporter reporter;

    KafkaResultObserver(BusinessDataReporter reporter, boolean isShowToast) {
        super(isShowToast);
        this.reporter = reporter;
    }

    @Override
    protected void onSuccess(String s) throws Exception {

    }
}
