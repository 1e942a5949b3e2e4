/*
 * Sends a user setting change, as an integer type and status pair, to
 * ApiConstants.API_UPDATE_USER_SETTING. The pair goes inside the signed envelope from
 * RequestMapFactory.genMap. The reply's rspData is URL-decoded and handed to the caller as a
 * String.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserSettingApi {
    public static void updateUserSetting(final Context context,int type,int status, final Callback callback) {

        // The meaning of particular type and status values is not defined here. They are sent as
        // JSON numbers.
        Map<String, Object> para = new HashMap<>();
        para.put("type", type);

        para.put("status", status);

        String paramStr = RequestMapFactory.genMap(context, para);



        OKHttpHelper.post(ApiConstants.API_UPDATE_USER_SETTING, paramStr, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {


                // The result is used without a null check and without isSuccess being read, so any
                // reply that arrives counts as success.
                String rspData = result.getRspData();
                String decodeString = null;
                try {
                    // An empty rspData gives "". If decoding throws, decodeString stays null, and
                    // that null is still passed to onSuccess.
                    decodeString = TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (IMLogUtil.DEBUG) {
                    String message = "OneMTIM:rspData=" + decodeString;
                }

                if (callback != null) {
                    callback.onSuccess(decodeString);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

                if (IMLogUtil.DEBUG) {
                    String message = "onFailure:code=" + errorCode + "&message=" + errorMsg;
                }
                //网络或者服务器异常
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            // Unlike ReportApi and TranslatApi, this forwards server failures as onServerFailure,
            // so callers can tell them apart from network failures.
            @Override
            public void onServerFailure(String errorCode, String errorMsg) {

                if (IMLogUtil.DEBUG) {
                    String message = "onServerFailure:code=" + errorCode + "&message=" + errorMsg;
                }
                //网络或者服务器异常
                if (callback != null) {
                    callback.onServerFailure(errorCode, errorMsg);
                }
            }
        });
    }
}
