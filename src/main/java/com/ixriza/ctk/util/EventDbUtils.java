package com.ixriza.ctk.util;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.JsonHelper;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a report into the event that is sent and stored: data is the JSON of
 * {what, cxt, when, tt, trace_time, whom}, as EventReporter builds it. The caller sets the
 * what-name, which decides the stage that sends it.
 */
public class EventDbUtils {

    private EventDbUtils() {
    }

    public static EventModel createEvent(String what, Map<String, Object> params) {
        Map<String, Object> data = new HashMap<>();
        data.put("what", what);
        data.put("cxt", params == null ? new HashMap<String, Object>() : params);

        long timeMillis = System.currentTimeMillis();
        long serverTime = TimeUtils.toServerTime(timeMillis);
        data.put("when", serverTime);
        data.put("tt", serverTime + LogConfig.getInstance().getTimeDiff());
        data.put("trace_time", timeMillis);

        Map<String, Object> whom = DeviceModel.getInstance().getDeviceModelMap();
        Map<String, Object> fixed = CTKLibrary.getInstance().getLogReportFixedParams();
        if (fixed != null) {
            whom.putAll(fixed);
        }
        data.put("whom", whom);

        EventModel event = new EventModel();
        event.setTimeMillis(timeMillis);
        event.setData(JsonHelper.getInstance().toJson(data));
        event.setStatus(0);
        return event;
    }
}
