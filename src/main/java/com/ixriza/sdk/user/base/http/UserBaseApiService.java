package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the user centre (host tagged "userCenter"). Each posts a body built by
 * SdkRequestBodyFactory; nothing is sent until the Observable is subscribed.
 */
public interface UserBaseApiService {

    /**
     * 设备自动登录 {imei, mac, sn, androidid}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/autoLogin")
    Observable<SdkHttpResult> autoLogin(@Body RequestBody requestBody);

    /**
     * 渠道登录 {channelcode, channeluser, imei, mac, sn}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/loginWithChannel")
    Observable<SdkHttpResult> loginWithChannel(@Body RequestBody requestBody);

    /**
     * 同步账号信息 {userid}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/sync")
    Observable<SdkHttpResult> sync(@Body RequestBody requestBody);

    /**
     * 用sessionId获取账号信息 {userid}, the session in the common fields
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/getInfo")
    Observable<SdkHttpResult> getInfo(@Body RequestBody requestBody);

    /**
     * 登录 {identifytype, name + password | fbaccesstoken | ggauthcode}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/login")
    Observable<SdkHttpResult> login(@Body RequestBody requestBody);

    /**
     * 注册 {identifytype, name + password [+ emailvc] | fbaccesstoken | ggauthcode}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/register")
    Observable<SdkHttpResult> register(@Body RequestBody requestBody);

    /**
     * 绑定 {identifytype, userid, ... [, sptoken], serverid, paylevel}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody requestBody);

    /**
     * 发送邮箱验证码 {identifyid, opttype}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody requestBody);
}
