/*
 * Fetches the server route list for a token by posting to the routes endpoint, and retries on any
 * failure. getRoutes starts with retry count 0. doPost sends each failure, server error, or empty
 * or unparsable reply to doRetry, which waits and then calls doPost again with the count raised by
 * one. Only a non-empty serverList reaches the caller's onSuccess; once the retries run out, the
 * caller gets onFailure.
 */
package com.ixriza.im.chat.net.api

import android.text.TextUtils
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.OKHttpHelper
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.api.result.ServerListResult
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.sdk.core.IxriZaCore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

object RouteApi {

    private fun doPost(params: Map<String, Any?>, callback: Callback<String>?, retryCount: Int) {
        OKHttpHelper.post<Any>(
            ApiConstants.API_GETROUTES,
            RequestMapFactory.genMap(IxriZaCore.getApplicationContext(), params),
            object : Callback<HttpResult> {
                override fun onFailure(code: String, message: String) {
                    doRetry(retryCount, params, callback)
                }

                override fun onServerFailure(serverErrorCode: String, message: String) {
                    doRetry(retryCount, params, callback)
                }

                override fun onSuccess(httpResult: HttpResult) {
                    // rspData is URL-decoded as UTF-8, but an empty value is turned into an empty
                    // string without decoding; parse may return null, which the next check sends
                    // to a retry.
                    val encodeMessageBody =
                        if (TextUtils.isEmpty(httpResult.rspData)) "" else URLDecoder.decode(
                            httpResult.rspData,
                            "UTF-8"
                        )
                    val result = ServerListResult.parse(encodeMessageBody)
                    if (result != null && callback != null && !TextUtils.isEmpty(result.serverList)) {
                        callback.onSuccess(result.serverList)
                    } else {
                        doRetry(retryCount, params, callback)
                    }
                }
            })
    }

    /**
     * Retries the request after a delay growing with the retry count; gives up once the count exceeds 2.
     */
    private fun doRetry(
        retryCount: Int,
        params: Map<String, Any?>,
        callback: Callback<String>?
    ) {
        // Trace: requests run with counts 0, 1, 2 and 3, with waits of 0, 5 and 10 seconds before
        // the retries, so the fourth failure lands in the else branch.
        if (retryCount <= 2) {
            // GlobalScope is not tied to any caller's lifecycle, so a pending retry outlives the
            // caller.
            GlobalScope.launch {
                IMLogUtil.xlogD("do retry:${retryCount}--${Thread.currentThread().name}")
                delay(retryCount * 5000.toLong())
                doPost(params, callback, retryCount + 1)
            }
        } else {
            callback?.onFailure("", "get routes failed")
        }
    }

    @JvmStatic
    fun getRoutes(token: String, callback: Callback<String>?) {
        val map = HashMap<String, Any?>(1)
        map["token"] = token
        doPost(map, callback, 0)
    }
}
