package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Billing host (name "billing"): server validation of purchases and the subscription query. Every
 * body comes from RequestBodyFactory.createEncodedBody.
 */
interface BillingApiService {

    @POST("requestValidate")
    Observable<SdkHttpResult> requestValidate(@Body RequestBody body);

    @POST("requestValidateForSubs")
    Observable<SdkHttpResult> requestValidateForSubs(@Body RequestBody body);

    @POST("querySubs")
    Observable<SdkHttpResult> querySubs(@Body RequestBody body);
}
