/*
 * Sends language channel requests through LanguageChannelService. Each method packs its arguments
 * into a request body with SdkHttpUtil.createBody and returns the service's Observable<HttpResult>
 * without subscribing, so callers subscribe and read the result themselves.
 */
package com.ixriza.im.chat.data

import com.ixriza.im.chat.net.api.ApiConstants
import com.ixriza.im.chat.net.api.SdkHttpUtil
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.service.LanguageChannelService
import com.ixriza.sdk.component.http.IxriZaHttp
import io.reactivex.Observable

class LanguageChannelRepository {

    /**
     * Built once for each repository from IxriZaHttp, using the base URL from ApiConstants.
     */
    private val service: LanguageChannelService
            = IxriZaHttp.getApiService(ApiConstants.getBaseUrl(), LanguageChannelService::class.java)

    fun getChannel(): Observable<HttpResult> {
        val param = SdkHttpUtil.createBody(emptyMap())
        return service.getChannel(param)
    }

    fun getChannelList(pageIndex: Int): Observable<HttpResult> {
        val param = SdkHttpUtil.createBody(mapOf("pageIndex" to pageIndex))
        return service.getChannelList(param)
    }

    fun changeChannel(gid: String): Observable<HttpResult> {
        val param = SdkHttpUtil.createBody(mapOf("gid" to gid))
        return service.changeChannel(param)
    }

}
