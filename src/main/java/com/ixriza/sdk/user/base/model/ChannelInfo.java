/*
 * Gson model of a channel account link (user id, channel user, channel code), with static helpers
 * to read it from JSON and write it back. Parsing never throws: any Gson failure yields null, and
 * a non-empty source that failed is reported with its stack trace before returning.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道账号信息
 */

public final class ChannelInfo {

    @SerializedName("userId")
    private String userId;

    @SerializedName("channelUser")
    private String channelUser;

    @SerializedName("channelCode")
    private String channelCode;

    public ChannelInfo() {
    }

    /**
     * Callers must check the result for null, since every failure path ends in the null return
     * below.
     */
    public static ChannelInfo parseChannelInfo(String source) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(source, ChannelInfo.class);
        } catch (Exception e) {
            // The report has its own try so that a failure while logging cannot escape this
            // method; the method still returns null afterwards.
            try {
                //上报
                if (!TextUtils.isEmpty(source)) {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("where", "channelInfo|parsechanelInfo");
                    hashMap.put("what", source);
                    hashMap.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", hashMap);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null argument is written by Gson as the string "null".
     */
    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo) {
        Gson gson = new Gson();
        return gson.toJson(channelInfo);
    }

    public String getChannelCode() {
        return this.channelCode;
    }

    public String getChannelUser() {
        return this.channelUser;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelUser(String channelUser) {
        this.channelUser = channelUser;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "channelInfo{" +
                ", userId='" + userId + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", channelUser='" + channelUser + '\'' +
                '}';
    }
}
