/*
 * Declares Retrofit POST calls for Instagram registration, visitor-account binding and login, each
 * tagged with the "userCenter" host name for SdkUrlInterceptor; each sends a caller-built
 * RequestBody unchanged and emits an SdkHttpResult.
 */
package com.ixriza.sdk.user.instagram.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit generates the implementation, and through its RxJava adapter a request goes out only
 * when the returned Observable is subscribed.
 */
public interface UserInstagramApiService {

    /**
     * 注册Instagram
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/regIG")
    Observable<SdkHttpResult> regIG(@Body RequestBody requestBody);

    /**
     * 关联Instagram账号
     * 请求方式：POST
     *
     * 接口路径：visitor/bindIG
     *
     * @param requestBody
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("visitor/bindIG")
    Observable<SdkHttpResult> bindIG(@Body RequestBody requestBody);

    /**
     * Instagram登录
     *
     * @param requestBody
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/loginIG")
    Observable<SdkHttpResult> loginIG(@Body RequestBody requestBody);


}
