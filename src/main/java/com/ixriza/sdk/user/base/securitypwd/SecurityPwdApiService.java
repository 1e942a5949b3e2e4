package com.ixriza.sdk.user.base.securitypwd;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the security password, on the user centre (host tagged "userCenter").
 * Every body carries the user id.
 */
public interface SecurityPwdApiService {

    /**
     * 校验安全密码 {userid, safepassword} → {sptoken}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/checkSafePassword")
    Observable<SdkHttpResult> checkSafePassword(@Body RequestBody requestBody);

    /**
     * 设置安全密码 {userid, safepassword}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/setUserSafePass")
    Observable<SdkHttpResult> setUserSafePass(@Body RequestBody requestBody);

    /**
     * 修改安全密码 {userid, oldpassword, newpassword}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/modifySafePassword")
    Observable<SdkHttpResult> modifySafePassword(@Body RequestBody requestBody);

    /**
     * 用安全密码关闭 {userid, safepassword}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/closeBySafePass")
    Observable<SdkHttpResult> closeBySafePass(@Body RequestBody requestBody);

    /**
     * 发送关闭用的邮箱验证码 {userid}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody requestBody);

    /**
     * 用邮箱验证码关闭 {userid, emailvc}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/closeByEmailVc")
    Observable<SdkHttpResult> closeByEmailVc(@Body RequestBody requestBody);

    /**
     * 是否需要校验安全密码 {userid, serverid, paylevel} → {needspcheck}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/isNeedSpCheck")
    Observable<SdkHttpResult> isNeedSpCheck(@Body RequestBody requestBody);

    /**
     * 安全密码状态 {userid} → {status: "enable" | "disable"}
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/getUserSafePassStatus")
    Observable<SdkHttpResult> getUserSafePassStatus(@Body RequestBody requestBody);
}
