/*
 * Asks the server for its current time and passes the serverTime value to ServerTimeManager; no
 * result goes back to any caller. Every kind of failure is dropped silently, including a missing
 * or non-numeric serverTime, and ServerTimeManager is then not updated.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 获取时间戳，将跟服务器时间戳作校准
 */

public class GetServerTimeApi {

    public static void getServerTimeApi(final Context context) {

        String data = RequestMapFactory.genMap(context, null);

        OKHttpHelper.post(ApiConstants.API_GET_TIME, data, new Callback<HttpResult>() {
            // Both failure callbacks are empty: a failed request leaves ServerTimeManager
            // untouched and is not retried here.
            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onServerFailure(String code, String message) {

            }

            @Override
            public void onSuccess(HttpResult data) {
                if (data != null && data.isSuccess()) {
                    try {
                        String rspData = data.getRspData();
                        String accessToken = "";
                        if (TextUtils.isEmpty(rspData)) {
                            accessToken = "";
                        } else {
                            accessToken = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            String content = "OneMTIM:rspData=" + accessToken;
                        }
                        // The decoded text must be a JSON object with a numeric "serverTime". An
                        // empty reply makes JSONObject throw, and getLong throws when the key is
                        // absent; both end in the catch without calling setDiffServerTime.
                        JSONObject json = new JSONObject(accessToken);
                        long time = json.getLong("serverTime");

                        ServerTimeManager.getInstance().setDiffServerTime(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
