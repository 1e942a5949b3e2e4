/*
 * Fetches the GDPR user list incrementally, keyed by an updateTime kept in SpManager under "gdpr".
 * Each request sends the stored time. Each successfully parsed reply overwrites that time with the
 * reply's updateTime before the caller is notified, so the next call continues from that point.
 * Unlike the blacklist and mute calls, this one requires HttpResult.isSuccess(). An unsuccessful
 * reply is passed on with its own return code and message, and only server failures from
 * OKHttpHelper arrive as onServerFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetGdprUserListApi {

    public static void getGdprUserList(final Context contxt, final Callback<GdprUserListResult> callback) {

        Map<String, Object> map = new HashMap<String, Object>();
        // 上次同步的updateTime，没有则取当前时间
        long updateTime = SpManager.getInstance().getLongValue("gdpr");

        // A stored value of 0 or below is replaced by the current clock time, so such a request
        // starts from now rather than from the epoch.
        if (updateTime <= 0l) {
            updateTime = System.currentTimeMillis();
        }
        String updateTimeStr = "updateTime=" + updateTime;
        map.put("updateTime", Long.valueOf(updateTime));

        String data = RequestMapFactory.genMap(contxt, map);

        OKHttpHelper.post(ApiConstants.API_GET_GDPR_USER_LIST, data, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                if (IMLogUtil.DEBUG) {
                    String content = "onSuccess:httpResult=" + httpResult;
                }

                if (httpResult != null && httpResult.isSuccess()) {
                    try {
                        String rspData = httpResult.getRspData();
                        String rspDataContent = "";
                        // Empty rspData parses to a null result, which ends in onFailure "-3" and
                        // leaves the stored time unchanged.
                        if (TextUtils.isEmpty(rspData)) {
                            rspDataContent = "";
                        } else {
                            rspDataContent = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            IMLogUtil.e("OneMTIM", "OneMTIM:rspData=" + rspDataContent);
                        }
                        Gson gson = new Gson();
                        GdprUserListResult result = gson.fromJson(rspDataContent, GdprUserListResult.class);
                        if (result != null) {
                            // The time is saved before the caller is notified, so the next request
                            // sends this reply's updateTime whatever the caller does with the
                            // list.
                            SpManager.getInstance().putLongApply("gdpr", result.updateTime);
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("-3", "server back getGdprUserList exception");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("-3", "server back getGdprUserList exception");
                        }
                    }
                } else {
                    // A reply that arrived but failed isSuccess() is reported with its server
                    // return code and message; only a null reply falls back to the generic "-3".
                    if (callback != null && httpResult != null) {
                        callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                    } else {
                        if (callback != null) {
                            callback.onFailure("-3", "server back getGdprUserList exception");
                        }
                    }
                }

            }

            @Override
            public void onFailure(String code, String message) {
                if (IMLogUtil.DEBUG) {
                    String content = "onFailure:code=" + code + "&message=" + message;
                }
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onServerFailure(String code, String message) {
                if (IMLogUtil.DEBUG) {
                    String content = "onServerFailure:code=" + code + "&message=" + message;
                }
                // Decoding problems above are reported as onFailure, but a server failure from
                // OKHttpHelper keeps its own callback here.
                if (callback != null) {
                    callback.onServerFailure(code, message);
                }

            }
        });

    }


}
