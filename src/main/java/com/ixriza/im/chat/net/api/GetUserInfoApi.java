/*
 * Looks up a user's id on the server from a user id and a game uid, and hands the caller only the
 * id string from the decoded UserIdResult. The body is built by genMap from the two parameters,
 * the reply must pass isSuccess(), and its URL-encoded rspData is parsed with Gson. Every failure,
 * server failures included, reaches the caller as onFailure. It carries the server's return code
 * when a reply arrived and "-3" otherwise.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.UserIdResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetUserInfoApi {

    /**
     * The callback is raw; on success it receives the id from the reply as a String.
     */
    public static void getUserInfo(final Context contxt, String userId, String gameUid, final Callback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", userId);
        map.put("gameuid", gameUid);

        String data = RequestMapFactory.genMap(contxt, map);

        OKHttpHelper.post(ApiConstants.API_GETUSERINFO, data, new Callback<HttpResult>() {

            @Override
            public void onFailure(String code, String message) {

                if (callback != null) {
                    callback.onFailure(code, message);
                }

            }

            @Override
            public void onServerFailure(String code, String message) {

                // Server failures are reported as plain failures, so callers only need onSuccess
                // and onFailure.
                if (callback != null) {
                    callback.onFailure(code, message);
                }

            }

            @Override
            public void onSuccess(HttpResult data) {
                if (IMLogUtil.DEBUG) {
                    String tag = "thread:" + Thread.currentThread().getName();
                    IMLogUtil.e("OneMTIM", tag);
                }

                if (data != null && data.isSuccess()) {

                    try {
                        String rspData = data.getRspData();
                        String rspDataContent = "";
                        if (TextUtils.isEmpty(rspData)) {
                            rspDataContent = "";
                        } else {
                            rspDataContent = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if (IMLogUtil.DEBUG) {
                            String content = "OneMTIM:rspData=" + rspDataContent;
                            IMLogUtil.e("OneMTIM", content);
                        }
                        Gson gson = new Gson();
                        UserIdResult result = gson.fromJson(rspDataContent, UserIdResult.class);
                        // A null or empty id counts as failure, so a parsed reply without an id
                        // gives onFailure "-3" rather than a success with an empty id.
                        if (result != null && !TextUtils.isEmpty(result.getId())) {
                            if (callback != null) {
                                callback.onSuccess(result.getId());
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("-3", "server back TranslationResult exception");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("-3", "server back TranslationResult exception");
                        }
                    }
                } else {
                    // A reply that failed isSuccess() keeps its own return code and message; a
                    // null reply falls back to "-3".
                    if (callback != null && data != null) {
                        callback.onFailure(data.getRtnCode(), data.getRtnMsg());
                    } else {
                        if (callback != null) {
                            callback.onFailure("-3", "server back TranslationResult exception");
                        }
                    }

                }
            }
        });
    }
}
