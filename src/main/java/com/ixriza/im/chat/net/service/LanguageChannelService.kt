package com.ixriza.im.chat.net.service

import com.ixriza.im.chat.net.api.result.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 多语言渠道切换接口
 */
interface LanguageChannelService {
    
    /**
     * 获取多语言渠道列表
     * URL: /app/lang/getChannelList
     */
    @POST("app/lang/getChannelList")
    fun getChannelList(@Body requestBody: RequestBody): Observable<HttpResult>
    
    /**
     * 获取用户当前多语言渠道
     * URL: /app/lang/getChannel
     */
    @POST("app/lang/getChannel")
    fun getChannel(@Body requestBody: RequestBody): Observable<HttpResult>
    
    /**
     * 切换多语言渠道
     * URL: /app/lang/changeChannel
     */
    @POST("app/lang/changeChannel")
    fun changeChannel(@Body requestBody: RequestBody): Observable<HttpResult>
}
