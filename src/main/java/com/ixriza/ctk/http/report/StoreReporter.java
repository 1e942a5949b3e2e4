/*
 * Reports events under a policy and keeps failed ones in AddressEventStore for later. report
 * builds an event on an io thread, then either saves it under policy 2 or uploads it at once.
 * reportStored and reportStoredSync upload one stored batch. StoreCallback deletes cached events
 * on success, and it saves fresh events after a non-business failure. The fromCache flag, passed
 * to both StoreRequest and StoreCallback, controls the "remain" count and whether events are
 * deleted or saved.
 */
package com.ixriza.ctk.http.report;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.config.JsonHelper;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.network.ErrorFormatter;
import com.ixriza.ctk.report.ReportScheduler;
import com.ixriza.ctk.util.EventDbUtils;
import com.ixriza.ctk.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class StoreReporter {

    private static final String LOG_TAG = Logger.TAG + StoreReporter.class.getName();

    /**
     * Same batch upload as reportStored, but it goes through HttpClient.execute instead of
     * executeAsync.
     */
    public  void reportStoredSync(){
        ArrayList<EventModel> eventModels = AddressEventStore.getInstance().getEvents(LogConfig.getInstance().getMaxSize());
        if(eventModels == null || eventModels.size()== 0) {
            Logger.error(LOG_TAG,"reportEvent sync 数据库中event无可上报的数据");
        } else {
            // fromCache is true, so success deletes exactly these events and failure leaves them
            // stored for the next attempt.
            HttpClient.getInstance().execute(new StoreRequest(eventModels, true), new StoreCallback(eventModels, true));
        }
    }

    public  void reportStored(){
        ArrayList<EventModel> eventModels = AddressEventStore.getInstance().getEvents(LogConfig.getInstance().getMaxSize());
        if(eventModels == null || eventModels.size()== 0) {
            Logger.error(LOG_TAG,"reportEvent  数据库中无可上报的数据");
        } else {
            HttpClient.getInstance().executeAsync(new StoreRequest(eventModels, true), new StoreCallback(eventModels, true));
        }
    }

    /**
     * The event comes from EventDbUtils and is marked with whatName "event" before it is used.
     */
    private EventModel buildEvent(String what, Map<String, Object> params) {
        EventModel event = EventDbUtils.createEvent(what, params);
        event.setWhatName("event");
        Logger.info(LOG_TAG,"当前要上报的事件已经被包装为：\n" + event);
        return event;

    }

    /**
     * The event is built off the caller's thread. A failure while building reports a client error
     * with the stack trace, and the event is dropped.
     */
    public void report(final String what, final Map<String, Object> params) {
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> observableEmitter) {
                Logger.error(LOG_TAG, "create thread name = " + Thread.currentThread().getName());
                observableEmitter.onNext(buildEvent(what, params));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<EventModel>() {
            @Override
            public void accept(EventModel threadEvent) {
                int policy = LogConfig.getInstance().getPolicy();
                // Policy 2 stores the event for a later batch upload
                if(policy == 2 ) {
                    Logger.info(LOG_TAG,"当前策略是间隔上报，包装好的事件将被存入数据库");
                    AddressEventStore.getInstance().saveEvent(threadEvent);
                } else {
                    Logger.info(LOG_TAG,"当前策略是实时上报，开启线程上报包装好的事件");
                    ArrayList<EventModel> list = new ArrayList<>();
                    list.add(threadEvent);
                    HttpClient.getInstance().executeAsync(new StoreRequest(list, false), new StoreCallback(list, false));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.error(LOG_TAG,"包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
                ReportScheduler.getInstance().reportClientError(what,"包装事件失败,事件被舍弃,原因："+ Logger.stackTraceOf(throwable));
            }
        });
    }


    /**
     * Handles upload results. Stored events are deleted only after a success, and fresh events are
     * saved only after a failure that is not a business error.
     */
    private class StoreCallback extends ApiObserver {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        StoreCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String response) {
            Logger.info(LOG_TAG,"事件上报成功");
            // Fresh events were never saved, so nothing needs deleting after their success.
            if(fromCache) {
                AddressEventStore.getInstance().deleteEvents(events);
            }
        }
        @Override
        public void onFailure(Throwable throwable){
            super.onFailure(throwable);
            // A server business error never saves events: fresh events are dropped, and cached
            // events stay stored because they are not deleted.
            if(throwable instanceof ServerBusinessException) {
                ServerBusinessException error= (ServerBusinessException)throwable;
                Logger.error(LOG_TAG,"事件上报失败，发生服务端接口业务错误，错误代码为："+error.getErrorCode()+", 错误信息为："+error.getMessage());
                String desc= "事件上报失败,事件被舍弃,接口业务原因："+ throwable;
                String cDesc= fromCache? "事件从缓存上报失败,不删除缓存,原因："+ throwable: desc;
                ReportScheduler.getInstance().reportClientError("event",cDesc);
            } else {
                String desc= "事件上报失败,存入缓存,原因："+ throwable + ErrorFormatter.format(throwable);
                // Cached events are already in the database, so saving them again would duplicate
                // them.
                if(fromCache) {
                    Logger.error(LOG_TAG,"事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n"+events);
                    String cDesc="事件从缓存上报失败,不删除缓存,原因："+ throwable + ErrorFormatter.format(throwable);
                    ReportScheduler.getInstance().reportClientError("event",cDesc);
                } else {
                    ReportScheduler.getInstance().reportClientError("event",desc);
                    Logger.error(LOG_TAG,"事件上报失败，将事件存入数据库中：\n"+events);
                    // Fresh events that hit a network or other non-business error are saved so
                    // that a later reportStored can retry them.
                    AddressEventStore.getInstance().saveEvents(events);
                }
            }
        }

    }

    /**
     * Upload request for a batch that carries the fromCache flag, which decides how the
     * stored-event count is reported.
     */
    private class StoreRequest extends ApiRequest {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        public StoreRequest(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi api) {
            RequestBody bodyStr;
            Map<String, Object> params= getParams();
            // If signing or serializing the parsed-tree payload throws, the failure and the
            // payload are reported, and the body is rebuilt from Gson-decoded maps. An exception
            // from that second attempt is not caught here.
            try {
                bodyStr= RequestBuilder.buildRequestBody(params, JsonHelper.getInstance().getGson());
            } catch (Exception e) {
                // Retry with every event re-read into a plain map by Gson
                ReportScheduler.getInstance().reportClientError("event","包装事件失败:"+ e +",json="+params);
                bodyStr= RequestBuilder.buildRequestBody(buildParsedPayload(), JsonHelper.getInstance().getGson());
            }
            return api.reportEvent(bodyStr);
        }

        /**
         * Fallback payload: each event's data is decoded into a plain Map by Gson instead of the
         * JsonParser tree, with the same remain and max_size fields.
         */
        public Map<String,Object> buildParsedPayload() {
            ArrayList<Object> logList = new ArrayList<>();
            for (EventModel e : events) {
                Map<String, Object> map= JsonHelper.getInstance().getGson().fromJson(e.getData(),
                        new TypeToken<Map<String, Object>>(){}.getType());
                logList.add(map);
            }

            long eventCount= AddressEventStore.getInstance().getEventCount();

            Map<String, Object> params = new HashMap<>();
            params.put("remain", fromCache ? eventCount-events.size(): eventCount);
            params.put("max_size", com.ixriza.ctk.config.LogConfig.getInstance().getMaxSize());
            params.put("loglist", logList);

            return params;
        }

        @Override
        public Map<String, Object> getParams() {
            ArrayList<Object> logList = new ArrayList<>();
            for (EventModel e : events) {
                // Each stored JSON string is parsed into a tree so the server gets nested objects
                // in "loglist".
                logList.add(JsonHelper.getInstance().getJsonParser().parse(e.getData()));
            }

            long eventCount= AddressEventStore.getInstance().getEventCount();

            Map<String, Object> params = new HashMap<>();
            // For a cached batch of 50 with 120 stored, remain is 70; a fresh batch reports the
            // full count.
            params.put("remain", fromCache ? eventCount-events.size(): eventCount);
            params.put("max_size", com.ixriza.ctk.config.LogConfig.getInstance().getMaxSize());
            params.put("loglist", logList);

            return params;
        }

    }
}
