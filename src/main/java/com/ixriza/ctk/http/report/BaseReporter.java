/*
 * Base for event reporters that are linked into a chain through the parent field, each reporter
 * handling one event name. report wraps a parameter map into an EventModel on an IO thread and
 * sends it at once. If that send fails with anything other than a ServerBusinessException, the
 * event goes to AddressEventStore. addEvent walks the chain to queue an event on the reporter
 * whose name matches, and flushPending then posts each reporter's queue in turn and removes sent
 * events from the store. Subclasses supply only the event name and the ReportApi call.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.CTKLibrary;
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
 * 事件上报处理器，按事件名串成处理链
 */
public abstract class BaseReporter {
    public static final String TAG = Logger.TAG_PREFIX + BaseReporter.class.getName();

    /**
     * Next reporter in the chain; addEvent and flushPending hand work on to it, and null ends the
     * chain.
     */
    public BaseReporter parent;
    /**
     * Events queued by addEvent for this reporter; flushPending sends them as one batch, and its
     * callbacks clear the list whatever the outcome.
     */
    private ArrayList<EventModel> pendingEvents = new ArrayList<>();

    private EventModel createEvent(Map<String, Object> params) {
        EventModel event = EventDbUtils.createEvent(getEventName(), params);
        event.setWhatName(getEventName());
        Logger.debug(TAG, "当前要上报的事件已经被包装为：" + event);
        return event;
    }

    public void cacheEvents(ArrayList<EventModel> events) {
        AddressEventStore.getInstance().addEvents(events);
    }

    /**
     * 上报当前模块待上传的事件，再交给下一个处理器
     */
    public void flushPending() {
        if (!pendingEvents.isEmpty()) {
            // true marks the batch as read from the store, so for client events the remain count
            // excludes these events.
            ApiRequest request = buildRequest(pendingEvents, true);
            ApiObserver callback = new ApiObserver() {
                @Override
                public void onSuccess(String result) {
                    // Success is the only path that deletes the batch from the store; on failure
                    // the events stay stored while the in-memory queue is still emptied.
                    AddressEventStore.getInstance().removeEvents(pendingEvents);
                    pendingEvents.clear();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    pendingEvents.clear();
                    ReportScheduler.getInstance().reportClientError(getEventName(), "事件从缓存上报失败,不删除缓存,原因：" + throwable + ErrorFormatter.format(throwable));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    pendingEvents.clear();
                }
            };

            try {
                if (CTKLibrary.getInstance().isDebug()) {
                    Logger.error("IxriZa", "lastUnlogEventList:" + pendingEvents);
                }
                // An exception thrown while starting the request is only printed, and the flush
                // still continues to the parent below.
                HttpClient.getInstance().execute(request, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Recursion runs from this reporter up through every parent, so calling flushPending on
        // the first reporter flushes the whole chain.
        if (parent != null) {
            parent.flushPending();
        }
    }

    /**
     * Wraps params into an event on an IO scheduler thread and posts it as a batch of one; the
     * subscriber runs on that same thread because no observeOn is set.
     */
    public void report(final Map<String, Object> params) {
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(final ObservableEmitter<EventModel> emitter) {
                emitter.onNext(createEvent(params));
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<EventModel>() {
                    @Override
                    public void accept(EventModel event) {
                        Logger.debug(TAG, "当前策略是实时上报，开启线程上报包装好的事件");
                        ArrayList<EventModel> events = new ArrayList<>();
                        events.add(event);

                        // false because this event was never stored, so for a client event remain
                        // equals the full stored count.
                        ApiRequest request = buildRequest(events, false);
                        ApiObserver callback = createCallback(events);
                        HttpClient.getInstance().executeAsync(request, callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (CTKLibrary.getInstance().isDebug()) {
                            Logger.error(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
                        }
                        ReportScheduler.getInstance().reportClientError(getEventName(), "包装事件失败,事件被舍弃,原因：" + Logger.stackTraceToString(throwable));
                    }
                });
    }

    /**
     * getParams parses each event's stored JSON with the JSON parser. If turning those params into
     * a RequestBody throws, the Gson-map form from buildCacheBody is used instead, and the
     * subclass's send posts the body.
     */
    private ApiRequest buildRequest(final ArrayList<EventModel> events, final boolean fromCache) {
        return new ApiRequest() {
            @Override
            public Observable<ApiResponse> execute(ReportApi api) {
                Map<String, Object> params = getParams();
                RequestBody body;
                try {
                    body = RequestBuilder.buildRequestBody(params, JsonHelper.getInstance().getGson());
                } catch (Exception e) {
                    // 失败时改用 Gson 解析出的数据重新生成请求体
                    ReportScheduler.getInstance().reportClientError(getEventName(), "包装事件失败:" + e + ",json=" + params);
                    // A second failure here is not caught and propagates out of execute.
                    body = RequestBuilder.buildRequestBody(buildCacheBody(), JsonHelper.getInstance().getGson());
                }
                return send(api, body);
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
                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("max_size", LogConfig.getInstance().getMaxSize());
                requestParams.put("loglist", list);
                String eventName = getEventName();
                // Only a reporter named client adds remain. For example, 10 stored client events
                // and a cached batch of 4 give remain 6, while a live batch gives 10.
                if (TextUtils.equals(eventName, "client")) {
                    long clientEventCount = AddressEventStore.getInstance().countEvents(eventName);
                    // 如果是从数据库中取得client事件上报，需要从中减掉本次要上报的数据
                    requestParams.put("remain", fromCache ? clientEventCount - events.size() : clientEventCount);
                }
                return requestParams;
            }

            @Override
            public Map<String, Object> getParams() {
                ArrayList<Object> list = new ArrayList<>();
                for (EventModel event : events) {
                    String data = event.getData();
                    Object item = JsonHelper.getInstance().getJsonParser().parse(data);
                    list.add(item);
                }
                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("max_size", LogConfig.getInstance().getMaxSize());
                requestParams.put("loglist", list);
                String eventName = getEventName();
                if (TextUtils.equals(eventName, "client")) {
                    long clientEventCount = AddressEventStore.getInstance().countEvents(eventName);
                    // 如果是从数据库中取得client事件上报，需要从中减掉本次要上报的数据
                    requestParams.put("remain", fromCache ? clientEventCount - events.size() : clientEventCount);
                }
                return requestParams;
            }
        };
    }

    /**
     * Failure handling splits on type: a ServerBusinessException drops the events, while any other
     * failure stores them through cacheEvents so a later flush can resend them.
     */
    private ApiObserver createCallback(final ArrayList<EventModel> events) {
        return new ApiObserver() {
            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "事件上报成功");
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (throwable instanceof ServerBusinessException) {
                    ServerBusinessException ex = (ServerBusinessException) throwable;
                    if (CTKLibrary.getInstance().isDebug()) {
                        Logger.error(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为：" + ex.getErrorCode() + ", 错误信息为：" + ex.getMessage());
                    }
                    ReportScheduler.getInstance().reportClientError(getEventName(), "事件上报失败,事件被舍弃,接口业务原因：" + ex);
                } else {
                    ReportScheduler.getInstance().reportClientError(getEventName(), "事件上报失败,存入缓存,原因：" + throwable + ErrorFormatter.format(throwable));

                    if (CTKLibrary.getInstance().isDebug()) {
                        Logger.error(TAG, "事件上报失败，将事件存入数据库中：\n" + events);
                    }
                    cacheEvents(events);
                }
            }
        };
    }

    public abstract Observable<ApiResponse> send(ReportApi api, RequestBody body);

    public abstract String getEventName();

    /**
     * 将事件加入到当前模块待上传的事件队列里面
     */
    public void addEvent(String what, EventModel event) {
        // An event whose what matches no reporter in the chain is dropped once the chain ends.
        String eventName = getEventName();
        if (TextUtils.equals(eventName, what)) {
            pendingEvents.add(event);
        } else if (parent != null) {
            parent.addEvent(what, event);
        }
    }
}
