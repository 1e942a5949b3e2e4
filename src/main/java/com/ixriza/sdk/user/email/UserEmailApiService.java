package com.ixriza.sdk.user.email;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the email account (host tagged "userCenter"). Each posts a body built by
 * SdkRequestBodyFactory; nothing is sent until the Observable is subscribed.
 */
public interface UserEmailApiService {

    /**
     * 检查邮箱 {email}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/checkEmail")
    Observable<SdkHttpResult> checkEmail(@Body RequestBody requestBody);

    /**
     * 修改密码 {userid, oldpassword, password}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/modifyPassword")
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody requestBody);

    /**
     * 重置密码 {email, emailvc, password}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/resetPassword")
    Observable<SdkHttpResult> resetPassword(@Body RequestBody requestBody);

    /**
     * 验证邮箱 {userid, email, language [, sptoken], serverid, paylevel}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/verify")
    Observable<SdkHttpResult> verify(@Body RequestBody requestBody);
}
