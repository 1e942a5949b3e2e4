/*
 * Produces the request that posts one topic, event name and payload to the Kafka report service.
 * BusinessDataReporter runs it through IxriZaHttp together with a KafkaResultObserver.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.report.base.http.ReportBaseApiServiceFactory;

import io.reactivex.Observable;

import java.util.Map;

class KafkaReportObservable implements IAsyncObservableGenerator<KafkaReportHttpResultModel> {

    final BusinessDataReporter reporter;
    final String topicName;
    final String eventName;
    final Map payload;

    KafkaReportObservable(BusinessDataReporter reporter, String topicName, String eventName, Map payload) {
        this.reporter = reporter;
        this.topicName = topicName;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public Observable<KafkaReportHttpResultModel> generateObservable() {
        // The request body is built inside generateObservable, so the payload map is read when the
        // request is generated, not when this object is constructed.
        return ReportBaseApiServiceFactory.getKafkaBusinessDataReportApiService().reportToKafka(ReportBaseApiServiceFactory.createReportToKafkaRequestBody(topicName, eventName, payload));
    }
}
