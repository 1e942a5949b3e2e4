/*
 * Asks the server for the current user's mute state and reduces the reply to the status field of
 * GetForbidResult. The body comes from genMap with an empty map, and the reply's rspData is
 * URL-decoded and parsed with Gson. The caller receives only the status value. Transport failures
 * and server failures both reach the caller as onFailure, while an unparseable body reaches it as
 * onServerFailure with code "-3".
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GetForbidResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetForbidApi {

    /**
     * The callback carries only the status as an Integer. The reply's return code is not checked,
     * so any body that parses into GetForbidResult is treated as an answer.
     */
    public static void getForbid(final Context contxt, final Callback<Integer> callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        String data = RequestMapFactory.genMap(contxt, map);

        OKHttpHelper.post(ApiConstants.API_GETMUTESTATUS, data, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult data) {
                if (IMLogUtil.DEBUG) {
                    String tag = "thread:" + Thread.currentThread().getName();
                }

                if (data != null) {
                    try {
                        String rspData = data.getRspData();
                        String rspDataContent = "";
                        // Empty rspData is parsed as "", for which Gson yields null, giving the
                        // "-3" server failure instead of a status.
                        if (TextUtils.isEmpty(rspData)) {
                            rspDataContent = "";
                        } else {
                            rspDataContent = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            String content = "OneMTIM:rspData=" + rspDataContent;
                        }
                        Gson gson = new Gson();
                        GetForbidResult result = gson.fromJson(rspDataContent, GetForbidResult.class);
                        if (result != null && callback != null) {
                            callback.onSuccess(result.status);
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back getForbidResult string exception");
                            }
                        }

                    } catch (Exception e) {
                        // A malformed percent sequence or invalid JSON lands here and is reported
                        // the same way as a null result.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onServerFailure("-3", "server back getForbidResult string exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onServerFailure(String code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });

    }

}
