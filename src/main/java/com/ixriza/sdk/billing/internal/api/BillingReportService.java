package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Kafka report host (name "kafkaReport"), the same call as the report module's reportToKafka.
 */
interface BillingReportService {

    @POST("reportToKafka")
    Observable<KafkaReportHttpResultModel> reportToKafka(@Body RequestBody body);
}
