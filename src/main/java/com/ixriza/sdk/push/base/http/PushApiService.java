package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service of the push host (PushHttpHelper.getPushApiService).
 */
public interface PushApiService {

    /**
     * Ties the device's push token to the logged-in user (body: PushHttpHelper.createRequestBody).
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "push")
    @POST("registerDevice")
    Observable<SdkHttpResult> registerDevice(@Body RequestBody body);

    /**
     * A notification was opened (body: userid, deviceid, devicetoken, msginfo).
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "push")
    @POST("messageOpen")
    Observable<SdkHttpResult> messageOpen(@Body RequestBody body);
}
