/*
 * Parses a push payload into the custom, msgInfo and pushImage strings. Both the string and Bundle
 * entry points hand the value stored under "u" to fromU, which does the JSON parsing. The raw
 * custom string becomes a CustomInfo, via PushResInfo.parse, only on the first successful
 * getCustomInfo call, and that result is cached. Parse errors are logged with the input rather
 * than thrown.
 */
package com.ixriza.sdk.push.base.model;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用Push消息
 */
public class PushInfo {

    private String custom;
    private String msgInfo;
    private String pushImage;

    /**
     * Returns null when the message is not JSON or has no "u" entry, and logs the error with the
     * whole message. Example: {"u":"{\"custom\":\"x\"}"} passes the inner text to fromU.
     */
    public static PushInfo from(String pushMessage) {
        try {
            final JSONObject object = new JSONObject(pushMessage);
            final String uJsonString = object.getString("u");
            return fromU(uJsonString);
        } catch (Exception e) {
            Map<String, String> args = new HashMap<>();
            args.put("pushMessage", pushMessage);
            IxriZaLogger.logError(e, args);
        }
        return null;
    }

    /**
     * Empty input gives null. Any other input gives a non-null PushInfo even if parsing fails
     * partway, keeping whatever fields were set before the exception. Because "custom" is required
     * and read first, a payload without it leaves all three fields null. msginfo must be a JSON
     * object and is stored as its serialized text.
     */
    public static PushInfo fromU(String uJsonString) {
        if (StringUtil.isEmpty(uJsonString)) return null;
        final PushInfo info = new PushInfo();
        try {
            final JSONObject uObject = new JSONObject(uJsonString);
            info.setCustom(uObject.getString("custom"));
            if (uObject.has("pushImage")) {
                info.setPushImage(uObject.getString("pushImage"));
            }
            if (uObject.has("msginfo")) {
                final JSONObject msgInfoObject = uObject.getJSONObject("msginfo");
                info.setMsgInfo(msgInfoObject.toString());
            }
        } catch (Exception e) {
            Map<String, String> args = new HashMap<>();
            args.put("uJsonString", uJsonString);
            IxriZaLogger.logError(e, args);
        }
        return info;
    }

    private CustomInfo customInfo;

    public String getCustom() {
        return custom;
    }

    /**
     * Builds the value only while nothing is cached, taking "action" and "data" from the params; a
     * missing key leaves that field null. If custom is empty or has no params, it returns null and
     * tries the parse again on the next call.
     */
    public CustomInfo getCustomInfo() {
        if (customInfo == null && !StringUtil.isEmpty(custom)) {
            final PushResInfo pushResInfo = PushResInfo.parse(custom);
            if (pushResInfo != null && pushResInfo.getParams() != null) {
                final Map<String, String> params = pushResInfo.getParams();
                customInfo = new CustomInfo();
                customInfo.setAction(params.get("action"));
                customInfo.setData(params.get("data"));
            }
        }
        return customInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getPushImage() {
        return pushImage;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setPushImage(String pushImage) {
        this.pushImage = pushImage;
    }

    /**
     * A null bundle, or one without "u", gives null; otherwise it behaves like fromU on that
     * value.
     */
    public static PushInfo from(Bundle bundle) {
        if (bundle != null && bundle.containsKey("u")) {
            return fromU(bundle.getString("u"));
        } else {
            return null;
        }
    }

    public static class CustomInfo {

        private String action;
        private String data;

        public String getAction() {
            return action;
        }

        public String getData() {
            return data;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
