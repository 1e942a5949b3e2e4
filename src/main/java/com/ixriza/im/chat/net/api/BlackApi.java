/*
 * Wraps two blacklist endpoints, each posted through OKHttpHelper with a body built by
 * RequestMapFactory.genMap from a parameter map. getBlackList decodes the URL-encoded rspData into
 * GetBlackResult with Gson, while setBlack only checks the return code. Each method adapts the
 * HttpResult callback to the caller's Callback. Transport failures and server failures both reach
 * the caller as onFailure, and only a bad reply body is reported through onServerFailure with code
 * "-3". A null HttpResult passed to onSuccess triggers no callback at all.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GetBlackResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BlackApi {

    /**
     * Fetches the current user's blacklist from an empty request map, so the body carries only
     * what genMap adds itself. The reply's return code is not checked here: any non-null body that
     * Gson can turn into a GetBlackResult counts as success.
     */
    public static void getBlackList(final Context context, final Callback<GetBlackResult> callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        String data = RequestMapFactory.genMap(context, map);

        OKHttpHelper.post(ApiConstants.API_BLACKLIST, data, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult data) {

                if (IMLogUtil.DEBUG) {
                    String tag = "thread:" + Thread.currentThread().getName();
                }

                if (data != null) {
                    try {
                        String rspData = data.getRspData();
                        String rspDataContent = "";
                        // A null or empty rspData becomes "", for which Gson returns null, so the
                        // call ends in the "-3" server failure below rather than in a success with
                        // an empty list.
                        if (TextUtils.isEmpty(rspData)) {
                            rspDataContent = "";
                        } else {
                            rspDataContent = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            String content = "OneMTIM:rspData=" + rspDataContent;
                        }
                        Gson gson = new Gson();
                        GetBlackResult result = gson.fromJson(rspDataContent, GetBlackResult.class);
                        if (result != null && callback != null) {
                            callback.onSuccess(result);
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back GetBlackResult string exception");
                            }
                        }

                    } catch (Exception e) {
                        // Covers a malformed percent sequence from URLDecoder and invalid JSON
                        // from Gson; both are reported with the same "-3" failure as a null
                        // result.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onServerFailure("-3", "server back GetBlackResult string exception");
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
                // Server failures are passed on as onFailure, so callers of this method see
                // transport errors and server errors on one path.
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

        });
    }

    /**
     * Sends blackUserId as "blockedUid", state as "status" and clientMessageId as "messageId",
     * leaving their meaning to the server. The callback is raw and success is signalled with
     * onSuccess(null), so callers get no payload.
     */
    public static void setBlack(Context context, String blackUserId, int state, long clientMessageId, final Callback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("blockedUid", blackUserId);
        map.put("status", state);
        map.put("messageId", clientMessageId);
        String data = RequestMapFactory.genMap(context, map);

        OKHttpHelper.post(ApiConstants.API_BALCKUSER, data, new Callback<HttpResult>() {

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

            @Override
            public void onSuccess(HttpResult data) {
                if (IMLogUtil.DEBUG) {
                    String tag = "thread:" + Thread.currentThread().getName();
                }

                if (data != null) {
                    try {
                        // The return code must equal "SUCCESS" exactly, case included;
                        // TextUtils.equals treats a null code as a mismatch, which leads to the
                        // "-3" server failure.
                        if (TextUtils.equals("SUCCESS", data.getRtnCode())) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back blacklistUser string exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onServerFailure("-3", "server back blacklistUser string exception");
                        }
                    }
                }

            }

        });
    }


}
