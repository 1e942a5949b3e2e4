/*
 * Gson model of the common response envelope: return code, message, status and a percent-encoded
 * payload string. isSuccess compares the code with "SUCCESS", and convert decodes and parses the
 * payload into a type the caller chooses, without going through an observer.
 */
package com.ixriza.im.chat.net.api.result;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.core.util.GsonUtil;

import java.net.URLDecoder;

public class HttpResult {
    @SerializedName("rtncode")
    private String rtnCode;
    @SerializedName("rtnmsg")
    private String rtnMsg;
    @SerializedName("rtnstatus")
    private int rtnStatus;
    @SerializedName("rspdata")
    private String rspData;

    /**
     * Returns null when the response is not a success, when the payload is empty, or when decoding
     * or parsing throws. Exceptions are swallowed, so callers cannot tell these cases apart.
     */
    public <T> T convert(Class<T> tClazz) {
        T t = null;
        try {
            if (isSuccess() && !TextUtils.isEmpty(rspData)) {
                String decodeRspData = URLDecoder.decode(rspData, "UTF-8");
                t = GsonUtil.fromJsonStr(decodeRspData, tClazz);
            }
        } catch (Exception e) {
        }
        return t;
    }

    public String getRspData() {
        return rspData;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public int getRtnStatus() {
        return rtnStatus;
    }

    public boolean isSuccess() {
        // The match is exact and case-sensitive, so a null or lowercase code counts as failure.
        return "SUCCESS".equals(rtnCode);
    }

    public void setRspData(String rspData) {
        this.rspData = rspData;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public void setRtnMsg(String rtnMsg) {
        this.rtnMsg = rtnMsg;
    }

    public void setRtnStatus(int rtnStatus) {
        this.rtnStatus = rtnStatus;
    }

    @Override
    public String toString() {
        return "{" +
                "rtnCode='" + rtnCode + '\'' +
                ", rtnMsg='" + rtnMsg + '\'' +
                ", rtnStatus=" + rtnStatus +
                "', rspData=" + rspData +
                '}';
    }
}
