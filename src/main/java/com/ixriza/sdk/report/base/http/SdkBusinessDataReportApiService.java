package com.ixriza.sdk.report.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service of the business-data report (host dataReport) and the Kafka report (host
 * kafkaReport). ReportBaseApiServiceFactory gives one instance per host.
 */
public interface SdkBusinessDataReportApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "dataReport")
    @POST("businessDataReport")
    Observable<SdkHttpResult> businessDataReport(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "kafkaReport")
    @POST("reportToKafka")
    Observable<KafkaReportHttpResultModel> reportToKafka(@Body RequestBody body);
}
