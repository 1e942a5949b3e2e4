/*
 * Sends ad and analytics reports to the server through IxriZaHttp, with one method for each report
 * type, all on a single lazily created instance. Each public method wraps its work in an
 * IAsyncObservableGenerator. Its generateObservable fills a parameter map, turns it into a request
 * body with ReportBaseApiServiceFactory, and calls the matching SdkAdReportApiService endpoint.
 * The outcome goes to a SimpleSdkHttpResultObserver, and nothing is returned to the caller.
 * Because the map is filled inside generateObservable, times and user or game ids are read when
 * the generator runs, not when the report method is called.
 */
package com.ixriza.sdk.report.base;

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
import com.ixriza.sdk.report.base.http.ReportBaseApiServiceFactory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告统计全部走Sdk打点，只用在需要的SDK打点时机调用这些接口即可
 */
public class SdkAdReportManager {
    /**
     * Private, so instances come only from getInstance.
     */
    private SdkAdReportManager(){}

    /**
     * Returns the one instance held by InstanceHolder; the holder class, and with it the instance,
     * is created on the first call.
     */
    public static SdkAdReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds a new random UUID string on every call, so two calls are not expected to give the
     * same value.
     */
    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Passes msg, level and attrs unchanged to createBigDataRequestBody and posts the result to
     * the sdk_report endpoint. It is the only method here that uses that builder instead of
     * createRequestBodyForAd.
     */
    public void reportToBigData(final String msg, final String level, final Map<String, Object> attrs) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return ReportBaseApiServiceFactory.getAdReportApiService().reportToBigData(ReportBaseApiServiceFactory.createBigDataRequestBody(msg, level, attrs));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * sdk激活上报
     */
    public void reportActivate() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                String time =  String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                // Push status is read from the application context when the request is built and
                // stored as a boolean, while the time is stored as a string, so the map mixes
                // value types.
                boolean isPushOn = PushStatusUtil.isPushOn(IxriZaCore.getApplicationContext());
                paramMap.put("activatetime", time);
                paramMap.put("ispushon", isPushOn);
                return ReportBaseApiServiceFactory.getAdReportApiService().reportActivate(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 登录上报
     */
    public void reportLogin() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("logintime", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
                // userid is put exactly as returned, even when it is null or empty, unlike
                // reportEvent and reportError, which leave it out when empty.
                paramMap.put("userid", AccountProvider.getUserId());
                return ReportBaseApiServiceFactory.getAdReportApiService().reportLogin(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 在线上报
     */
    public void reportOnline() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("logintime", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
                paramMap.put("userid", AccountProvider.getUserId());
                // Server id, player id and app version come from IxriZaCore at send time, so
                // whatever those getters return at that moment is what gets reported.
                paramMap.put("serverid", IxriZaCore.getGameServerId());
                paramMap.put("gameuserid", IxriZaCore.getGamePlayerId());
                paramMap.put("appversion", IxriZaCore.getAppVersion());
                return ReportBaseApiServiceFactory.getAdReportApiService().reportOnline(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 游戏引导完成上报
     */
    public void reportGuide() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("finishtime", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
                paramMap.put("userid", AccountProvider.getUserId());
                paramMap.put("serverid", IxriZaCore.getGameServerId());
                paramMap.put("gameuserid", IxriZaCore.getGamePlayerId());
                return ReportBaseApiServiceFactory.getAdReportApiService().reportGuide(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 事件上报，事件参数格式化为json
     */
    public void reportEvent(String eventName, Map<String, String> eventArgs) {
        // A null map is treated as empty, so the event is still sent, with eventargs of {}.
        Map<String, String> argsMap = eventArgs == null ? new HashMap<String, String>() : eventArgs;
        JSONObject eventJsonArgs = new JSONObject();
        // The try wraps the whole loop. If put throws for one key, the keys after it are skipped,
        // but the event is still sent with the ones already added. Key order follows the map's
        // iteration order.
        try {
            for(String key : argsMap.keySet()) {
                eventJsonArgs.put(key, argsMap.get(key));
            }
        } catch (JSONException e) {
            IxriZaLogger.logError(e);
        }

        reportEvent(eventName, eventJsonArgs);
    }

    public void reportEvent(final String eventName, final JSONObject eventArgs) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // A null JSONObject is replaced by an empty one, so eventargs is always a JSON
                // string, at least {}.
                JSONObject eventJsonArgs = eventArgs == null ? new JSONObject() : eventArgs;
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("logtime", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
                paramMap.put("eventname", eventName);
                paramMap.put("eventargs", eventJsonArgs.toString());

                // userid and gameuserid are added only when non-empty. An event sent before login
                // therefore goes out without these keys rather than with blank values.
                String userId = AccountProvider.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    paramMap.put("userid", userId);
                }
                String gamePlayerId = IxriZaCore.getGamePlayerId();
                if (!TextUtils.isEmpty(gamePlayerId)) {
                    paramMap.put("gameuserid", gamePlayerId);
                }
                return ReportBaseApiServiceFactory.getAdReportApiService().reportEvent(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * sdk错误信息上传
     */
    public void reportError(final String errorName, final String errorMsg) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("logtime", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
                paramMap.put("errorname", errorName);
                // errorName and errorMsg are put as given, with no check for null or empty.
                paramMap.put("errormsg", errorMsg);

                String userId = AccountProvider.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    paramMap.put("userid", userId);
                }
                return ReportBaseApiServiceFactory.getAdReportApiService().reportError(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 上送模拟器等设备信息标记
     */
    public void reportDeviceFlag() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The map stays empty, so the body carries no report-specific fields beyond what
                // createRequestBodyForAd builds from an empty map.
                Map<String, Object> rawParamMap = new HashMap<>();
                return ReportBaseApiServiceFactory.getAdReportApiService().reportEmulator(ReportBaseApiServiceFactory.createRequestBodyForAd(rawParamMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * 上送启动广告信息
     */
    public void reportStartup() {
        // The partner name is read on the calling thread before anything is handed to IxriZaHttp.
        // If it is null or empty, an error is logged and no request is made at all.
        final String partnerName = ReportChannelDeviceInfoManager.getInstance().getPartnerName();
        if (TextUtils.isEmpty(partnerName)) {
            LogUtil.e("report startup no partner name");
            return;
        }

        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                String time =  String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
                String userId = AccountProvider.getUserId();
                boolean isPushOn = PushStatusUtil.isPushOn(IxriZaCore.getApplicationContext());
                // The device info for this partner may be absent. In that case adid is null and
                // partner_deviceid is sent as an empty string, just as a null userid becomes "".
                IReportChannelDeviceInfoInstance deviceInfoInstance = ReportChannelDeviceInfoManager.getInstance().getChannelDeviceInfoInstance(partnerName);
                String adid = deviceInfoInstance != null ? deviceInfoInstance.getAdid() : null;
                paramMap.put("starttime", time);
                paramMap.put("userid", userId == null ? "" : userId);
                paramMap.put("ispushon", isPushOn);
                paramMap.put("partner", partnerName);
                paramMap.put("partner_deviceid", adid == null ? "" : adid);
                return ReportBaseApiServiceFactory.getAdReportApiService().reportStartup(ReportBaseApiServiceFactory.createRequestBodyForAd(paramMap));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Holder idiom: the JVM initialises this nested class once, on the first getInstance call, so
     * every caller sees the same instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final SdkAdReportManager INSTANCE = new SdkAdReportManager();
    }
}
