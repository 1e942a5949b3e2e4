/*
 * Reports client events through ReportApi.reportClient and keeps unsent ones in AddressEventStore.
 * addClientEvent wraps a single event on an IO thread and either saves it, under policy 2, or
 * posts it at once. syncClientEvents and reportClientEvents read up to the configured maximum of
 * stored client events and post them as one batch. ClientRequest builds the body and remain count,
 * and ClientCallback uses the fromCache flag to decide whether a success deletes stored events and
 * whether a failure stores new ones. A stored event is deleted only after a successful send and is
 * not saved again by a failed resend.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 客户端事件
 */
public class ClientReporter {

    private static final String TAG = Logger.TAG_PREFIX + ClientReporter.class.getName();

    /**
     * Same as reportClientEvents except that the request goes through HttpClient.execute rather
     * than executeAsync.
     */
    public void syncClientEvents() {
        ArrayList<EventModel> events = AddressEventStore.getInstance().getClientEvents(LogConfig.getInstance().getMaxSize());
        // A null or empty result ends the call without sending any request.
        if (events == null || events.size() == 0) {
            Logger.error(TAG, "reportClient sync 数据库中event无可上报的数据");
            return;
        }

        // true because the batch came from the store: the callback deletes it on success, and
        // remain subtracts its size.
        ApiRequest request = new ClientRequest(events, true);
        ApiObserver callback = new ClientCallback(events, true);
        HttpClient.getInstance().execute(request, callback);
    }

    public void reportClientEvents() {
        ArrayList<EventModel> events = AddressEventStore.getInstance().getClientEvents(LogConfig.getInstance().getMaxSize());
        if (events == null || events.size() == 0) {
            Logger.error(TAG, "reportClient  数据库中无可上报的数据");
            return;
        }

        ApiRequest request = new ClientRequest(events, true);
        ApiObserver callback = new ClientCallback(events, true);
        HttpClient.getInstance().executeAsync(request, callback);
    }

    private EventModel createClientEvent(String eventName, Map<String, Object> params) {
        EventModel clientEvent = EventDbUtils.createEvent(eventName, params);
        // Every event built here is tagged client whatever eventName was passed; eventName only
        // goes to EventDbUtils.createEvent.
        clientEvent.setWhatName("client");
        Logger.debug(TAG, "当前要上报的事件已经被包装为：\n" + clientEvent);
        return clientEvent;
    }

    public void addClientEvent(final String eventName, final Map<String, Object> params) {
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(final ObservableEmitter<EventModel> emitter) {
                Logger.error(TAG, "create thread name = " + Thread.currentThread().getName());
                // If createClientEvent throws, Observable.create delivers the error to the error
                // consumer below, which drops the event.
                emitter.onNext(createClientEvent(eventName, params));
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<EventModel>() {
                    @Override
                    public void accept(EventModel event) {
                        int policy = LogConfig.getInstance().getPolicy();
                        // 2 为间隔上报策略
                        if (policy == 2) {
                            Logger.debug(TAG, "当前策略是间隔上报，包装好的事件将被存入数据库");
                            AddressEventStore.getInstance().saveClientEvent(event);
                        } else {
                            Logger.debug(TAG, "当前策略是实时上报，开启线程上报包装好的事件");
                            ArrayList<EventModel> events = new ArrayList<>();
                            events.add(event);
                            ApiRequest request = new ClientRequest(events, false);
                            ApiObserver callback = new ClientCallback(events, false);
                            HttpClient.getInstance().executeAsync(request, callback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.error(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
                        ReportScheduler.getInstance().reportClientError(eventName, "包装事件失败,事件被舍弃,原因：" + Logger.stackTraceToString(throwable));
                    }
                });
    }

    /**
     * Request for one batch; fromCache says whether the events were read from the store, which
     * changes the remain count.
     */
    private class ClientRequest extends ApiRequest {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        public ClientRequest(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi api) {
            // getParams is tried first, and buildCacheBody is the fallback when building the
            // RequestBody throws; a second failure is not caught.
            Map<String, Object> params = getParams();
            RequestBody body;
            try {
                body = RequestBuilder.buildRequestBody(params, JsonHelper.getInstance().getGson());
            } catch (Exception e) {
                // 失败时改用 Gson 解析出的数据重新生成请求体
                ReportScheduler.getInstance().reportClientError("client", "包装事件失败:" + e + ",json=" + params);
                body = RequestBuilder.buildRequestBody(buildCacheBody(), JsonHelper.getInstance().getGson());
            }
            return api.reportClient(body);
        }

        public Map<String, Object> buildCacheBody() {
            ArrayList<Map<String, Object>> list = new ArrayList<>();
            for (EventModel event : events) {
                String data = event.getData();
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> item = JsonHelper.getInstance().getGson().fromJson(data, type);
                list.add(item);
            }
            // For example, 12 stored client events and a cached batch of 5 give remain 7, while a
            // live batch gives 12.
            long clientEventCount = AddressEventStore.getInstance().getClientEventCount();
            Map<String, Object> requestParams = new HashMap<>();
            // 如果是从数据库中取得client事件上报，需要从中减掉本次要上报的数据
            requestParams.put("remain", fromCache ? clientEventCount - events.size() : clientEventCount);
            requestParams.put("max_size", LogConfig.getInstance().getMaxSize());
            requestParams.put("loglist", list);
            return requestParams;
        }

        @Override
        public Map<String, Object> getParams() {
            // Unlike buildCacheBody, each event's JSON is parsed with the JSON parser rather than
            // into a Gson map, and this is the form tried first.
            ArrayList<Object> list = new ArrayList<>();
            for (EventModel event : events) {
                String data = event.getData();
                Object item = JsonHelper.getInstance().getJsonParser().parse(data);
                list.add(item);
            }
            long clientEventCount = AddressEventStore.getInstance().getClientEventCount();
            Map<String, Object> requestParams = new HashMap<>();
            // 如果是从数据库中取得client事件上报，需要从中减掉本次要上报的数据
            requestParams.put("remain", fromCache ? clientEventCount - events.size() : clientEventCount);
            requestParams.put("max_size", LogConfig.getInstance().getMaxSize());
            requestParams.put("loglist", list);
            return requestParams;
        }
    }

    /**
     * Settles a batch after the request: only fromCache batches are deleted on success, and only
     * live batches are saved after a non-business failure.
     */
    private class ClientCallback extends ApiObserver {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        ClientCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String result) {
            Logger.debug(TAG, "事件上报成功");
            // 上报成功，从数据库删除这些事件
            if (fromCache) {
                // Live events were never stored, so there is nothing to delete for them.
                AddressEventStore.getInstance().deleteClientEvents(events);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
            // A business error from the server drops live events and leaves cached ones in the
            // store; only the reported message differs.
            if (throwable instanceof ServerBusinessException) {
                ServerBusinessException ex = (ServerBusinessException) throwable;
                Logger.error(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为：" + ex.getErrorCode() + ", 错误信息为：" + ex.getMessage());
                String errorMessage = "事件上报失败,事件被舍弃,接口业务原因：" + ex;
                if (fromCache) {
                    errorMessage = "事件从缓存上报失败,不删除缓存,原因：" + ex;
                }
                ReportScheduler.getInstance().reportClientError("client", errorMessage);
            } else {
                String errorMessage = "事件上报失败,存入缓存,原因：" + throwable + ErrorFormatter.format(throwable);
                // Cached events are already in the store, so saving them again here would
                // duplicate them.
                if (fromCache) {
                    Logger.error(TAG, "事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n" + events);
                    errorMessage = "事件从缓存上报失败,不删除缓存,原因：" + throwable + ErrorFormatter.format(throwable);
                    ReportScheduler.getInstance().reportClientError("client", errorMessage);
                } else {
                    ReportScheduler.getInstance().reportClientError("client", errorMessage);
                    Logger.error(TAG, "事件上报失败，将事件存入数据库中：\n" + events);
                    AddressEventStore.getInstance().saveClientEvents(events);
                }
            }
        }
    }
}
