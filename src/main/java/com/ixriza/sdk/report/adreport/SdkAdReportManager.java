/*
 * Sends analytics reports to the ad-report service through one lazily created singleton:
 * activation, startup, login, online time, guide completion, errors, events, device flag, channel
 * attribution and big-data rows. Each public method wraps its request in an
 * IAsyncObservableGenerator, so the request map is built only when IxriZaHttp invokes
 * generateObservable. The method then hands that generator to IxriZaHttp.execute. Only the channel
 * report keeps state. On failure it stores its map and schedules a main-thread retry ten seconds
 * later, with a static counter capping the attempts. On success it clears the map and cancels any
 * pending retry.
 */
package com.ixriza.sdk.report.adreport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.report.adreport.http.SdkAdReportApiServiceFactory;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAdReportManager {
    /**
     * The JVM initializes this holder class only on the first getInstance call, so the instance is
     * created lazily and thread-safely without explicit locking.
     */
    private static class SingletonHolder {
        private static final SdkAdReportManager INSTANCE = new SdkAdReportManager();
    }

    public static SdkAdReportManager getInstance() {
        return SdkAdReportManager.SingletonHolder.INSTANCE;
    }

    /**
     * Caps how many times the retry runnable may resend. The counter is checked after
     * incrementing, so runs 1 to 10 resend and run 11 stops the chain.
     */
    private static final int REPORT_LIMIT = 10;
    /**
     * Delay in milliseconds for postDelayed, so each retry fires 10 seconds after the failure that
     * scheduled it.
     */
    private static final int CHANNEL_REPORT_INTERVAL = 10 * 1000;
    /**
     * Volatile because observer callbacks write this flag and the runnable on the main looper
     * reads it, and the two may run on different threads.
     */
    volatile boolean mHasReportedAdjustId = false;
    /**
     * Bound to the main looper, so every retry runs on the main thread, while the resend itself
     * still goes through IxriZaHttp.
     */
    final Handler mAdjustChannelReportHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the map of the last failed channel report for the retry runnable to resend. It is set
     * to null after a success.
     */
    Map<String, Object> channelReportMap;
    /**
     * Counts runs of the retry runnable, not calls to reportChannel. Nothing in this class resets
     * it, so the ten-retry budget is shared by all failures over the life of the process.
     */
    static AtomicInteger sReportCount = new AtomicInteger(0);
    // Retries the channel report until it succeeds or the retry limit is reached.
    final Runnable mAdjustChannelReportRunnable = new Runnable() {
        @Override
        public void run() {
            // Incrementing comes first, so every run uses up budget. Trace: the first failure
            // posts run 1 (count 1) and it resends. Repeated failures reach run 10 (count 10). Run
            // 11 (count 11) stops, giving at most 11 sends including the original call.
            int count = sReportCount.incrementAndGet();
            if (!mHasReportedAdjustId && count <= REPORT_LIMIT) {
                reportChannel(channelReportMap);
            } else {
                // Clears any pending post and schedules nothing new, which ends the retry chain
                // until another failure reposts it.
                mAdjustChannelReportHandler.removeCallbacks(mAdjustChannelReportRunnable);
            }
        }
    };

    /**
     * Returns a new random UUID string on every call.
     */
    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    private SdkAdReportManager() {
    }

    /**
     * Sends the activation time as a string of epoch seconds, together with whether push
     * notifications are enabled for the app.
     */
    public void reportActivate() {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String activateTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                boolean isPushSwitchOn = ReportBaseInfoUtils.isPushOn(IxriZaCore.getApplicationContext());
                requestMap.put("activatetime", activateTime);
                requestMap.put("ispushon", isPushSwitchOn);
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportActivate(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    public void reportChannel(final Map<String, Object> map) {
        // A null map returns here without sending anything and without touching the retry state.
        if(map == null) return;

        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // Copies the caller's map when the generator runs, not when this method is called.
                // Nested Map values become JSONObjects so they serialize as JSON objects, and null
                // values become empty strings. Example: {"a": null, "b": {"c": 1}} becomes {"a":
                // "", "b": {"c": 1}}.
                Map<String, Object> maps = new HashMap<>();
                for(Map.Entry<String, Object> entry: map.entrySet()) {
                    if(entry.getValue() != null && entry.getValue() instanceof Map){
                        maps.put(entry.getKey(), new JSONObject((Map)entry.getValue()));
                    }else{
                        maps.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportChannel(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(maps));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false) {
            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                // Stores the map so the runnable can resend it, and clears the success flag so the
                // runnable does not stop early. Removing callbacks before postDelayed keeps at
                // most one retry pending, even when several channel reports fail.
                channelReportMap = map;
                mHasReportedAdjustId = false;
                mAdjustChannelReportHandler.removeCallbacks(mAdjustChannelReportRunnable);
                mAdjustChannelReportHandler.postDelayed(mAdjustChannelReportRunnable, CHANNEL_REPORT_INTERVAL);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Setting the flag makes any runnable already queued stop instead of sending. The
                // map is also dropped, and pending posts are cancelled.
                mHasReportedAdjustId = true;
                channelReportMap = null;
                mAdjustChannelReportHandler.removeCallbacks(mAdjustChannelReportRunnable);
            }
        });
    }

    /**
     * Posts an empty map to the reportEmulator endpoint. Any fields the server receives come from
     * createRequestBodyForAd.
     */
    public void reportDeviceFlag() {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportEmulator(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * The current time is sent as a string of epoch seconds under "logtime". The user id is added
     * only when it is non-empty.
     */
    public void reportError(final String errorName, final String errorMsg) {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String timestamp = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                requestMap.put("logtime", timestamp);
                requestMap.put("errorname", errorName);
                requestMap.put("errormsg", errorMsg);
                String userId = AccountProvider.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    requestMap.put("userid", userId);
                }
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportError(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * A null argument map becomes an empty JSONObject. If put throws, for example on a null key,
     * the error is logged and iteration stops. The event is still sent with whatever keys were
     * added before the failure, and HashMap order decides which keys those are.
     */
    public void reportEvent(final String eventName, Map<String, String> eventArgs) {
        if (eventArgs == null) {
            eventArgs = new HashMap<>();
        }
        JSONObject json = new JSONObject();
        try {
            for(String key: eventArgs.keySet()){
                json.put(key, eventArgs.get(key));
            }
        } catch (JSONException e) {
            IxriZaLogger.logError(e);
        }
        this.reportEvent(eventName, json);
    }

    /**
     * The arguments are sent as a JSON string under "eventargs", not as a nested object. A null
     * JSONObject is sent as "{}", and userid and gameuserid are added only when non-empty.
     */
    public void reportEvent(final String eventName, final JSONObject eventArgs) {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                JSONObject args = eventArgs == null ? new JSONObject() : eventArgs;
                Map<String, Object> requestMap = new HashMap<>();
                String timestamp = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                requestMap.put("logtime", timestamp);
                requestMap.put("eventname", eventName);
                requestMap.put("eventargs", args.toString());
                String userId = AccountProvider.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    requestMap.put("userid", userId);
                }
                String gameUserId = IxriZaCore.getGamePlayerId();
                if (!TextUtils.isEmpty(gameUserId)) {
                    requestMap.put("gameuserid", gameUserId);
                }
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportEvent(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Unlike reportEvent, this method puts userid, serverid and gameuserid exactly as the
     * providers return them, without a null or empty check.
     */
    public void reportGuide() {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String finishtime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                requestMap.put("finishtime", finishtime);
                requestMap.put("userid", AccountProvider.getUserId());
                requestMap.put("serverid", IxriZaCore.getGameServerId());
                requestMap.put("gameuserid", IxriZaCore.getGamePlayerId());
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportGuide(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Sends the current time in epoch seconds as "logintime", with the user id as returned by
     * AccountProvider.
     */
    public void reportLogin() {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String loginTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                requestMap.put("logintime", loginTime);
                requestMap.put("userid", AccountProvider.getUserId());
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportLogin(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Reuses the "logintime" key for the current time. It also sends server, player and
     * app-version values unchecked.
     */
    public void reportOnline() {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String curTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                requestMap.put("logintime", curTime);
                requestMap.put("userid", AccountProvider.getUserId());
                requestMap.put("serverid", IxriZaCore.getGameServerId());
                requestMap.put("gameuserid", IxriZaCore.getGamePlayerId());
                requestMap.put("appversion", IxriZaCore.getAppVersion());
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportOnline(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * The partner name is read once, at call time. If it is empty, the method logs and returns
     * without building a request.
     */
    public void reportStartup() {
        final String partnerName = ReportChannelDeviceInfoManager.getInstance().getPartnerName();
        if (TextUtils.isEmpty(partnerName)) {
            LogUtil.e("report startup no partner name");
            return;
        }

        // Inside the generator, a null user id or a missing partner instance or adid is sent as an
        // empty string, so those keys are always present.
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                String startTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                String userId = AccountProvider.getUserId();
                boolean isPushSwitchOn = ReportBaseInfoUtils.isPushOn(IxriZaCore.getApplicationContext());
                IReportChannelDeviceInfoInstance reportChannelDeviceInfoInstance = ReportChannelDeviceInfoManager
                        .getInstance().getChannelDeviceInfoInstance(partnerName);
                String deviceId = null;
                if (reportChannelDeviceInfoInstance != null) {
                    deviceId = reportChannelDeviceInfoInstance.getAdid();
                }
                requestMap.put("starttime", startTime);
                requestMap.put("userid", userId == null ? "" : userId);
                requestMap.put("ispushon", isPushSwitchOn);
                requestMap.put("partner", partnerName);
                requestMap.put("partner_deviceid",
                        deviceId == null ? "" : deviceId);
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportStartup(
                        SdkAdReportApiServiceFactory.createRequestBodyForAd(requestMap));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Builds its body with createBigDataRequestBody rather than createRequestBodyForAd. The table
     * name, event and extra parameters are passed to it unchanged.
     */
    public void reportToBigData(final String tableName, final String event, final Map<String, Object> extraParameters) {
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return SdkAdReportApiServiceFactory.getAdReportApiService().reportToBigData(
                        SdkAdReportApiServiceFactory.createBigDataRequestBody(tableName, event, extraParameters));
            }
        };

        IxriZaHttp.execute(generator, new SimpleSdkHttpResultObserver(false));
    }
}
