/*
 * Wraps one analytics event with its timestamps and device details into an EventModel, then
 * uploads it at once through HttpClient with no local storage. report builds the event on the
 * RxJava io scheduler, and its consumer sends a one-element list as a ReportRequest with a
 * ReportCallback. ReportRequest turns the list into the "loglist" payload and adds the
 * stored-event count from AddressEventStore, and RequestBuilder signs the body. A failed build or
 * a failed upload is only logged, so the event is lost.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.JsonHelper;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.util.Logger;
import com.ixriza.ctk.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    private static final String LOG_TAG = Logger.TAG + EventReporter.class.getName();

    public static final String CLIENT_ERROR_WHAT = "client_ctkError";

    /**
     * Builds the JSON payload map. "when" is the local clock converted by TimeUtils.toServerTime,
     * "tt" adds the configured time difference on top of that, and "trace_time" keeps the raw
     * local millis. For example, with a server time of 1000 and a time diff of 50, "tt" is 1050.
     */
    private EventModel buildEvent(String what, Map<String, Object> context) {
        Map<String, Object> extraInfoMap = new HashMap<>();

        extraInfoMap.put("what", what);
        // A null context becomes an empty map, so the payload always carries a "cxt" object.
        extraInfoMap.put("cxt", context == null ? new HashMap<String, Object>() : context);

        long timeMillis = System.currentTimeMillis();
        long serverTime = TimeUtils.toServerTime(timeMillis);
        extraInfoMap.put("when", serverTime);
        extraInfoMap.put("tt", serverTime + LogConfig.getInstance().getTimeDiff());
        extraInfoMap.put("trace_time", timeMillis);

        Map<String, Object> deviceMap= DeviceModel.getInstance().getDeviceModelMap();
        Map<String, Object> fixMap= CTKLibrary.getInstance().getLogReportFixedParams();
        // Fixed report params are copied over the device map, so a fixed param overrides a device
        // field with the same key.
        if (fixMap!= null && fixMap.size()> 0) {
            for (Map.Entry<String, Object> entry : fixMap.entrySet()) {
                deviceMap.put(entry.getKey(), entry.getValue());
            }
        }
        extraInfoMap.put("whom", deviceMap);

        JsonHelper jsonHelper = JsonHelper.getInstance();
        // The whole map is stored as one JSON string; ReportRequest.getParams parses it back into
        // a JSON tree before upload.
        String data = jsonHelper.toJson(extraInfoMap);

        EventModel eventModel = new EventModel();
        eventModel.setTimeMillis(timeMillis);
        eventModel.setData(data);
        eventModel.setStatus(0);
        eventModel.setWhatName("event");

        Logger.debug(LOG_TAG, "当前要上报的事件已经被包装为：\n" + eventModel);

        return eventModel;
    }

    /**
     * Runs buildEvent on an io thread, and the success consumer starts an async upload, so the
     * caller never waits and never sees a result. In debug mode, params that hold both "from_what"
     * and "reason" also log the failure they describe.
     */
    public void report(final String what, final Map<String, Object> params) {
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> observableEmitter) {
                Logger.error(LOG_TAG, "create thread name = " + Thread.currentThread().getName());
                if (CTKLibrary.getInstance().isDebug()) {
                    if(params != null && params.containsKey("from_what") && params.containsKey("reason")) {
                        Logger.info(LOG_TAG,"记录"+params.get("from_what")+"事件上报失败，原因："+params.get("reason"));
                    }
                }
                observableEmitter.onNext(buildEvent(what, params));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<EventModel>() {
            @Override
            public void accept(EventModel threadEvent) {
                ArrayList<EventModel> list = new ArrayList<>();
                list.add(threadEvent);
                // fromCache is false because the event came straight from the caller and was never
                // saved, so "remain" reports the full stored count.
                HttpClient.getInstance().executeAsync(new ReportRequest(list, false), new ReportCallback(list, false));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.error(LOG_TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
            }
        });
    }
    /**
     * Upload result handler that logs the outcome and takes no other action on success or failure.
     */
    private class ReportCallback extends ApiObserver {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        ReportCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String response) {
            Logger.info(LOG_TAG, "事件上报成功");
        }

        @Override
        public void onFailure(Throwable e) {
            super.onFailure(e);
            Logger.error(LOG_TAG, "client_ctkError"+"事件上报失败，发生服务端接口错误，错误信息为：" + e);
        }

    }
    /**
     * Request used by report; its payload embeds each event's data as parsed JSON and not as a
     * quoted string.
     */
    private class ReportRequest extends ApiRequest {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        public ReportRequest(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi api) {
            return api.reportEvent(RequestBuilder.buildRequestBody(getParams(), JsonHelper.getInstance().getGson()));
        }

        @Override
        public Map<String, Object> getParams() {
            ArrayList<Object> logList = new ArrayList<>();
            for (EventModel e : events) {
                // Parsing each stored JSON string back into a tree makes the server receive nested
                // objects instead of escaped text.
                logList.add(JsonHelper.getInstance().getJsonParser().parse(e.getData()));
            }

            long eventCount = AddressEventStore.getInstance().getEventCount();

            Map<String, Object> params = new HashMap<>();
            // "remain" is the number of events left in storage after this batch. A cached batch is
            // already counted in the store, so its size is subtracted: with 120 stored and a
            // cached batch of 50, remain is 70.
            params.put("remain", fromCache ? eventCount - events.size() : eventCount);
            params.put("max_size", com.ixriza.ctk.config.LogConfig.getInstance().getMaxSize());
            params.put("loglist", logList);
            return params;
        }

    }
}
