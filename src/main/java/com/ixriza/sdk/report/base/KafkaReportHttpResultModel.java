package com.ixriza.sdk.report.base;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the Kafka report gateway: code "0" marks success, and data holds the URL-encoded
 * result.
 */
public class KafkaReportHttpResultModel {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Object data;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
