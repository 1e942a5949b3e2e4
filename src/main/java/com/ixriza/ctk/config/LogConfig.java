/*
 * Holds the reporting settings (policy, period in seconds, maximum batch size) and the
 * client-to-server time difference, shared through a singleton. init reads the values cached in
 * SharedPreferences, then fires two async requests: one fetches the event configs and one fetches
 * the time difference. When the config reply holds an entry named "default", its values are
 * written back to preferences, reloaded into the fields, and the report timer is asked to start.
 * The getters clamp or replace values that are out of range on each read, so stored values are
 * never clamped on write.
 */
package com.ixriza.ctk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.http.report.RequestBuilder;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.model.EventConfigModel;
import com.ixriza.ctk.report.ReportTimer;
import com.ixriza.ctk.util.Logger;
import com.ixriza.ctk.util.TimeUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogConfig {

    public static final int POLICY_MODE_ONE = 1;
    public static final int POLICY_MODE_TWO = 2;
    public static final int DEFAULT_POLICY = POLICY_MODE_ONE;
    /**
     * 3 * 60 = 180 seconds, which is also the lowest period getPeriod will return.
     */
    public static final long DEFAULT_PERIOD = 3 * 60;
    public static final int DEFAULT_MAX_SIZE = 100;

    /** 配置参数在SharedPreferences中的键名 */
    private static final String KEY_CONFIG = "CTK_CONFIG";
    private static final String KEY_POLICY = "CTK_POLICY";
    private static final String KEY_PERIOD = "CTK_PERIOD";
    private static final String KEY_MAX_SIZE = "CTK_MAX_SIZE";

    private static final String TAG = Logger.PREFIX + LogConfig.class.getSimpleName();

    private SharedPreferences prefs;

    // policy用于定义上报策略
    private int policy;
    // period是定时上报周期，单位：秒
    private long period;
    private int maxSize;

    // 客户端与服务端的时间差
    private long timeDiff = 0;

    /**
     * Raises any period below 180 to 180 and writes it back to the field, e.g. a stored 60 yields
     * 180; larger values such as 600 pass through unchanged.
     */
    public long getPeriod() {
        if (this.period < DEFAULT_PERIOD) {
            this.period = DEFAULT_PERIOD;
        }
        return period;
    }

    /**
     * Caps the size at 100, e.g. a server value of 500 yields 100; there is no lower bound, so 0
     * or a negative value is returned as is.
     */
    public int getMaxSize() {
        if (this.maxSize > DEFAULT_MAX_SIZE) {
            this.maxSize = DEFAULT_MAX_SIZE;
        }
        return maxSize;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    private LogConfig() {
    }

    /**
     * Any value other than 1 or 2, including 0 from a missing field in the server model, is
     * replaced by policy 1.
     */
    public int getPolicy() {
        if (policy != POLICY_MODE_ONE && policy != POLICY_MODE_TWO) {
            policy = DEFAULT_POLICY;
        }
        return policy;
    }

    private static class InstanceHolder {
        private static final LogConfig instance = new LogConfig();
    }

    public static LogConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * prefs is only set here, so init must run before either callback can call saveConfig or
     * loadConfig. The cached values are loaded first so the getters return something before any
     * reply arrives; the two replies may come back in either order.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
        loadConfig();
        EventConfigRequest request = new EventConfigRequest();
        EventConfigCallback callback = new EventConfigCallback();
        HttpClient.getInstance().executeAsync(request, callback);
        TimeDiffRequest request2 = new TimeDiffRequest();
        TimeDiffCallback callback2 = new TimeDiffCallback();
        HttpClient.getInstance().executeAsync(request2, callback2);
    }

    /**
     * apply writes to disk asynchronously; the fields are refreshed separately by the loadConfig
     * call that follows in the callback.
     */
    private void saveConfig(EventConfigModel model) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_POLICY, model.getPolicy());
        editor.putLong(KEY_PERIOD, model.getPeriod());
        editor.putInt(KEY_MAX_SIZE, model.getMaxSize());
        editor.apply();
    }

    private void loadConfig() {
        this.policy = prefs.getInt(KEY_POLICY, DEFAULT_POLICY);
        this.period = prefs.getLong(KEY_PERIOD, DEFAULT_PERIOD);
        this.maxSize = prefs.getInt(KEY_MAX_SIZE, DEFAULT_MAX_SIZE);
        Logger.debug(TAG, "缓存的日志配置信息为：policy=" + policy + ", period=" + period + ", maxSize=" + maxSize);
    }

    private void setTimeDiff(long diff) {
        this.timeDiff = diff;
    }

    /**
     * timeDiff stays 0 until a reply with a numeric "dtime" is parsed; a missing key or bad JSON
     * throws inside the try and leaves the old value.
     */
    private class TimeDiffCallback extends ApiObserver {
        @Override
        public void onSuccess(String content) {
            try {
                JSONObject resp = new JSONObject(content);
                long diff = resp.getLong("dtime");
                LogConfig.this.setTimeDiff(diff);
                Logger.debug(TAG, "从接口获取到的时间差为：" + timeDiff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the client's current time so the server can answer with the difference.
     */
    private class TimeDiffRequest extends ApiRequest {

        @Override
        public Map<String, Object> getParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("time", TimeUtils.now());
            return params;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi service) {
            return service.syncRunTime(RequestBuilder.buildRequestBody(getParams(), JsonHelper.getInstance().getGson()));
        }
    }

    /**
     * Only the first entry named "default" is applied. If the timer is already running, start
     * returns without resubscribing, so a changed period is used only after the timer next stops
     * and starts again.
     */
    private class EventConfigCallback extends ApiObserver {
        @Override
        public void onSuccess(String content) {
            try {
                Logger.info(TAG, "eventconfig:onSuccess:" + content);
                JSONObject resp = new JSONObject(content);
                final JSONArray array = resp.getJSONArray("event_configs");
                Gson gson = new Gson();
                ArrayList<EventConfigModel> models = gson.fromJson(array.toString(), new TypeToken<ArrayList<EventConfigModel>>(){}.getType());
                Logger.info(TAG, "从接口中获取的日志配置信息为：" + models);
                if (models != null && models.size() > 0) {
                    for (EventConfigModel model : models) {
                        if ("default".equals(model.getName())) {
                            LogConfig.this.saveConfig(model);
                            LogConfig.this.loadConfig();
                            ReportTimer.getInstance().start();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request carries no parameters; its body is built from a null map and a null Gson.
     */
    private class EventConfigRequest extends ApiRequest {
        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi service) {
            return service.listRunEvent(RequestBuilder.buildRequestBody(null, null));
        }
    }

}
