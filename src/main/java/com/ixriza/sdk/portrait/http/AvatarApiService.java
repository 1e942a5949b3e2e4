/*
 * Retrofit interface for the avatar endpoints, where each method POSTs to a relative path and is
 * tagged with host tag "avatar" for SdkUrlInterceptor. With the RxJava adapter, each returned
 * Observable sends its request only when subscribed. getSettings yields the raw body as a String,
 * while the others yield SdkHttpResult.
 */
package com.ixriza.sdk.portrait.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AvatarApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "avatar")
    @POST("sys/getSettings")
    Observable<String> getSettings(@Body RequestBody body);


    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "avatar")
    @POST("avatar/getLatestAvatarInfo")
    Observable<SdkHttpResult> getLatestAvatarInfo(@Body RequestBody ripBody);


    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "avatar")
    @POST("avatar/getFrozenTime")
    Observable<SdkHttpResult> getFrozenTime(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "avatar")
    @POST("avatar/report")
    Observable<SdkHttpResult> reportAvatar(@Body RequestBody body);


    /**
     * Multipart upload that sends the request body as the part named "request", next to a
     * ready-built file part whose name comes from that part.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "avatar")
    @Multipart
    @POST("avatar/uploadSubmit")
    Observable<SdkHttpResult> uploadSubmit(@Part("request") RequestBody requestBody, @Part MultipartBody.Part avatar);

}
