package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The social servers' calls: community (the player's community account, unread messages), FAQ
 * (the "aid" switch, unread support replies) and game support (unread event notices). Each is
 * created against its host's base URL ({@link SocialApi}).
 */
public interface SocialApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.COMMUNITY)
    @POST("community/updateGamePlayer")
    Observable<SdkHttpResult> updateGamePlayer(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.COMMUNITY)
    @POST("community/getUnreadMessageCount")
    Observable<SdkHttpResult> getCommunityUnreadMessageCount(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.FAQ)
    @POST("faq/isShowAid")
    Observable<SdkHttpResult> isShowAid(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.FAQ)
    @POST("faq/getUnreadMessageCount")
    Observable<SdkHttpResult> getFAQUnreadMessageCount(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.GAME_SUPPORT)
    @POST("eventNotice/getUnreadMessageCount")
    Observable<SdkHttpResult> getEventNoticeUnreadMessageCount(@Body RequestBody body);
}
