/*
 * Retrofit endpoints for the voice service, each tagged with the voice host name that
 * SdkUrlInterceptor uses to choose a host. The two POST calls carry appid, timestamp and sign as
 * query parameters and return SdkHttpResult; the GET call streams a file from a full URL.
 */
package com.ixriza.sdk.voice.msgvoice;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MsgVoiceApiService {

    /**
     * 获取语音下载信息
     * @param appid 游戏appid
     * @param timstamp 当前时间戳
     * @param fileId 语音id
     * @param sign 签名
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "voice")
    @POST("file/download")
    Observable<SdkHttpResult> download(@Query("appid") String appid,
                                       @Query("timestamp") String timstamp,
                                       @Query("fileid") String fileId,
                                       @Query("sign") String sign);

    /**
     * 上传语音
     * @param appid 游戏appid
     * @param timstamp  当前时间戳
     * @param sign 签名
     * @param body 语音文件
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "voice")
    @Multipart
    @POST("file/upload")
    Observable<SdkHttpResult> upload(@Query("appid") String appid,
                                     @Query("timestamp") String timstamp,
                                     @Query("sign") String sign,
                                     @Part MultipartBody.Part body);
    /**
     * 下载文件
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "voice")
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

}
