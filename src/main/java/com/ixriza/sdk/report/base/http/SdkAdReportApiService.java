/*
 * Declares the Retrofit endpoints for ad reporting. Each posts a prebuilt RequestBody and returns
 * an Observable of SdkHttpResult, and with an RxJava call adapter nothing is sent until that
 * Observable is subscribed. Every method carries the same UrlHostTagName of adReport, and the
 * paths differ only in the Report/ action named by the s query parameter.
 */
package com.ixriza.sdk.report.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SdkAdReportApiService {
    /**
     * Used by reportToBigData, whose body comes from createBigDataRequestBody, unlike the bodies
     * SdkAdReportManager sends to the other endpoints here.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/sdk_report")
    Observable<SdkHttpResult> reportToBigData(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/activate")
    Observable<SdkHttpResult> reportActivate(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/login")
    Observable<SdkHttpResult> reportLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/online")
    Observable<SdkHttpResult> reportOnline(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/guide")
    Observable<SdkHttpResult> reportGuide(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/event")
    Observable<SdkHttpResult> reportEvent(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/error")
    Observable<SdkHttpResult> reportError(@Body RequestBody body);

    /**
     * Called by SdkAdReportManager.reportDeviceFlag, so this method's name and path differ from
     * the caller's name.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/emulator")
    Observable<SdkHttpResult> reportEmulator(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/startup")
    Observable<SdkHttpResult> reportStartup(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/launch")
    Observable<SdkHttpResult> reportLaunch(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "adReport")
    @POST("index.php?s=Report/channel")
    Observable<SdkHttpResult> reportChannel(@Body RequestBody body);
}
