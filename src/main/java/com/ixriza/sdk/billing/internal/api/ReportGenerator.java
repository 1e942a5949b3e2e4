/*
 * Builds the observable for one pay-event report. When IxriZaHttp asks for it, a new report
 * service is created and the event is sent to the Kafka report endpoint under the sdk_pay event
 * name. The log body carries the given event, parameters and order.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import java.util.Map;

class ReportGenerator implements IAsyncObservableGenerator<KafkaReportHttpResultModel> {
    private final Map params;
    private final String eventName;
    private final PayInfo payInfo;
    private final BillingApiClient owner;

    ReportGenerator(BillingApiClient owner, String payEvent, Map params, PayInfo payInfo) {
        this.owner = owner;
        this.eventName = payEvent;
        this.params = params;
        this.payInfo = payInfo;
    }

    @Override
    public Observable<KafkaReportHttpResultModel> generateObservable() {
        return BillingApiFactory.createReportService().reportToKafka(RequestBodyFactory.createKafkaLogBody("sdk_pay", eventName, params, payInfo));
    }
}
