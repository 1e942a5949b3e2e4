package com.ixriza.sdk.social.web.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One call from a page: {"callbackId": ..., "params": ...}. The page may send params as an object
 * or as a JSON string; both are kept as JSON text. The answer carries the same callbackId and the
 * rspData, so the page can match it to the call; the params are not sent back.
 */
public class JsRequestDataWrapper {
    private String callbackId;
    private String params;
    private Map<String, Object> rspData;

    /**
     * Null for text that is not a JSON object.
     */
    public static JsRequestDataWrapper fromJson(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            JsRequestDataWrapper wrapper = new JsRequestDataWrapper();
            JsonElement callbackId = object.get("callbackId");
            if (callbackId != null && !callbackId.isJsonNull()) {
                wrapper.callbackId = callbackId.getAsString();
            }
            JsonElement params = object.get("params");
            if (params != null && !params.isJsonNull()) {
                wrapper.params = params.isJsonPrimitive() ? params.getAsString() : params.toString();
            }
            return wrapper;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRspData(Map<String, Object> rspData) {
        this.rspData = rspData;
    }

    public String toJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("callbackId", callbackId);
        map.put("rspData", rspData);
        return new Gson().toJson(map);
    }
}
