/*
 * Keeps one shared Gson, set to write dates as year-month-day hour:minute:second, and one
 * JsonParser, both reached through a lazily created singleton. toJson turns a map into text with
 * that Gson and returns an empty string if it throws.
 */
package com.ixriza.ctk.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.Map;

public class JsonHelper {
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private JsonParser jsonParser = new JsonParser();

    /**
     * The holder class is loaded only on the first getInstance call, and class initialization
     * builds the instance exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final JsonHelper instance = new JsonHelper();
    }

    public static JsonHelper getInstance() {
        return InstanceHolder.instance;
    }

    public Gson getGson () {
        return this.gson;
    }

    public JsonParser getJsonParser() {
        return jsonParser;
    }

    private JsonHelper () {

    }

    public String toJson(Map<String, Object> map) {
        try {
            return gson.toJson(map);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
