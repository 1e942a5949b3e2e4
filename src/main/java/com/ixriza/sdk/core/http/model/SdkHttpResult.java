package com.ixriza.sdk.core.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every SDK server answer: rtncode "SUCCESS" marks success, and rspdata holds the
 * URL-encoded JSON of the result.
 */
public class SdkHttpResult {
    @SerializedName("rtncode")
    private String rtnCode;
    @SerializedName("rtnmsg")
    private String rtnMsg;
    @SerializedName("rtnstatus")
    private int rtnStatus;
    @SerializedName("rspdata")
    private String rspData;

    public boolean isSuccess() {
        return "SUCCESS".equals(rtnCode);
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public String getRspData() {
        return rspData;
    }

    @Override
    public String toString() {
        return "{" +
                "rtnCode='" + rtnCode + '\'' +
                ", rtnMsg='" + rtnMsg + '\'' +
                ", rtnStatus=" + rtnStatus +
                ", rspData='" + rspData + '\'' +
                '}';
    }
}
