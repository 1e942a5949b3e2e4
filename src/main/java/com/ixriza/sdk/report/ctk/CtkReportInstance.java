/*
 * Forwards SDK report events to the CTK library and configures that library from the SDK config. A
 * single lazily created instance is set up through initCtkLibrary, which picks the host for the
 * current environment, sets library options and calls initCTK. The module service calls it before
 * registering the instance and reporting activation. Report methods build a parameter map for one
 * CTK call. Many events become rows of the l_sdk_reportevent table through reportSdkReport. The
 * CTK calls sit in try blocks that print failures instead of throwing.
 */
package com.ixriza.sdk.report.ctk;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * CTK上报实现类
 */
public class CtkReportInstance implements IReportInstance {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CtkReportInstance INSTANCE = null;

    private CtkReportInstance() {

    }

    /**
     * 获取CtkReportInstance的单例实现类。
     *
     * @return CtkReportInstance
     */
    public static CtkReportInstance getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if (null == INSTANCE) {
            synchronized (CtkReportInstance.class) {
                if (null == INSTANCE) {
                    INSTANCE = new CtkReportInstance();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化CTK
     */
    void initCtkLibrary(SDKConfig sdkConfig) {
        // The first url host named ctkReport wins. If there is none, baseUrl stays empty and the
        // library hostname is left as it was.
        SDKConfig.UrlHostConfig urlHostConfig = null;

        List<SDKConfig.UrlHostConfig> hostConfigList = sdkConfig.urlHosts;
        if (null != hostConfigList && hostConfigList.size() > 0) {
            for (SDKConfig.UrlHostConfig hostConfig : hostConfigList) {
                if (TextUtils.equals(hostConfig.name, "ctkReport")) {
                    urlHostConfig = hostConfig;
                    break;
                }
            }
        }

        String baseUrl = "";
        // DEBUG and BETA also switch the library environment and enable its debug mode. RELEASE
        // only chooses the release url, and any other environment leaves baseUrl empty.
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            CTKLibrary.getInstance().setDebugEnvironment();
            CTKLibrary.getInstance().setDebug(true);
            if (null != urlHostConfig) {
                baseUrl = urlHostConfig.debugUrl;
            }
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            CTKLibrary.getInstance().setBetaEnvironment();
            CTKLibrary.getInstance().setDebug(true);
            if (null != urlHostConfig) {
                baseUrl = urlHostConfig.betaUrl;
            }
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE) {
            if (null != urlHostConfig) {
                baseUrl = urlHostConfig.url;
            }
        }
        if (IxriZaCore.getChinaVersion()) {
            CTKLibrary.getInstance().setChinaVersion(true);
        }
        CTKLibrary.getInstance().setGameLang(IxriZaCore.getGameLanguageStr());
        CTKLibrary.getInstance().setAppVersion(IxriZaCore.getAppVersion());
        CTKLibrary.getInstance().setSdkVersion(IxriZaCore.getSdkVersion());
        // setApiHostname is static and is applied only for a non-empty url. A host entry that
        // lacks the url for the current environment therefore leaves the library hostname
        // untouched.
        if (!TextUtils.isEmpty(baseUrl)) {
            CTKLibrary.setApiHostname(baseUrl);
        }
        // sdkConfig.ctkReport is read without a null check; ReportCtkModuleService rejects a
        // config without it, or with an empty appId or appKey, before calling this.
        CTKLibrary.getInstance().initCTK(IxriZaCore.getApplication(), sdkConfig.ctkReport.appId,
                sdkConfig.ctkReport.appKey, IxriZaCore.getGameChannel());
    }


    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.IXRIZA;
    }

    @Override
    public void reportActivate() {
        // The empty map is passed as is. One try covers all three steps, so if the CTK activation
        // throws, both the Install row and the ad-id thread are skipped.
        Map<String, Object> params = new HashMap<>();
        try {
            CTKLibrary.getInstance().reportActivate(params);
            reportSdkReport("l_sdk_reportevent","Install");
            // The ad-id lookup runs on a separate named thread, which reports back through
            // reportSdkReport(Map) when it finishes.
            ThreadPool.newNamedThread("ctk-Gainadid", new AdIdReportTask(this)).start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportRegister() {
    }

    @Override
    public void reportLogin() {
        try {
            Map<String, Object> params = new HashMap<>();
            // Each login call generates a fresh upper-case random UUID, so two logins of one user
            // carry different uuid values.
            String uuid = UUID.randomUUID().toString().toUpperCase();
            params.put("userid", AccountProvider.getUserId());
            params.put("uuid", uuid);
            CTKLibrary.getInstance().reportLogin(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportOnline() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", AccountProvider.getUserId());
            params.put("serverid", IxriZaCore.getGameServerId());
            params.put("gameuserid", IxriZaCore.getGamePlayerId());
            CTKLibrary.getInstance().reportOnline(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void reportFinishGuide() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", AccountProvider.getUserId());
            params.put("serverid", IxriZaCore.getGameServerId());
            params.put("gameuserid", IxriZaCore.getGamePlayerId());
            CTKLibrary.getInstance().reportGuide(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportShare() {

    }

    /**
     * Sent as an sdk report, like the IXRIZA ad report sends it to big data.
     */
    @Override
    public void reportAddToCart() {
        reportSdkReport("l_sdk_reportevent", "AddtoCart");
    }

    @Override
    public void reportAlliance() {
    }

    @Override
    public void reportJoinGroup() {
    }

    @Override
    public void reportEnterGameStore() {
    }

    @Override
    public void reportEnterGiftBagStore() {
    }

    @Override
    public void reportGetGift() {
    }

    @Override
    public void reportStartCheckOut() {
    }

    @Override
    public void reportCancelPay() {
    }

    /**
     * @param paySuccessInfo 支付信息
     */
    @Override
    public void reportPay(String paySuccessInfo) {
    }

    @Override
    public void reportConsumerGold() {
    }

    @Override
    public void reportLevelUp(String levelupInfo) {
    }

    @Override
    public void reportRetentions(int day) {
    }

    @Override
    public void reportRoleGender(int gender) {
        // Only 1 (male) and 2 (female) produce a first-online row; any other gender value sends
        // nothing.
        if (gender == 1) {
            reportSdkReport("l_sdk_reportevent", "MaleFirstOnline");
        } else if (gender == 2) {
            reportSdkReport("l_sdk_reportevent", "FemaleFirstOnline");
        }
    }

    @Override
    public void reportRoleGenderRetention(int gender, int day) {
        // An empty or null name from the helper skips the report.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(gender, day);
        if (!TextUtils.isEmpty(eventName)) {
            reportSdkReport("l_sdk_reportevent", eventName);
        }
    }

    @Override
    public void reportPvp() {
    }

    @Override
    public void reportClientEvent(String eventName, Map<String, Object> parameter) {
        try {
            CTKLibrary.getInstance().reportClient(eventName, parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportChannel(Map<String, Object> parameter) {
        try {
            CTKLibrary.getInstance().reportChannel(parameter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportStartup() {
        // Without a partner name, the startup report is skipped and only logged.
        String partner = ReportChannelDeviceInfoManager.getInstance().getPartnerName();
        if (TextUtils.isEmpty(partner)) {
            LogUtil.e("report startup no partner name");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        String startTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
        String userId = AccountProvider.getUserId();
        // A missing device info instance or adid is sent as an empty partner_deviceid, and a null
        // user id as an empty userid, so both keys are always present. starttime is the current
        // time in seconds as a string.
        IReportChannelDeviceInfoInstance channelDeviceInfoInstance =
                ReportChannelDeviceInfoManager.getInstance().getChannelDeviceInfoInstance(partner);
        String partnerDeviceId = null;
        if (null != channelDeviceInfoInstance) {
            partnerDeviceId = channelDeviceInfoInstance.getAdid();
        }
        params.put("starttime", startTime);
        params.put("userid", null == userId ? "" : userId);
        params.put("partner", partner);
        params.put("partner_deviceid", null == partnerDeviceId ? "" : partnerDeviceId);
        try {
            CTKLibrary.getInstance().reportStartup(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportSdkReport(String tableName, String eventName) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tablename", tableName);
            params.put("eventname", eventName);
            CTKLibrary.getInstance().reportSdkReport(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportSdkReport(Map<String, Object> params) {
        try {
            CTKLibrary.getInstance().reportSdkReport(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportCustomEvent(String eventName,Bundle params) {
        try{
            Map<String, Object> map = new HashMap<>(16);
            // Null bundle values are dropped, and tablename and eventname are written last, so
            // bundle keys with those names are overridden. For a bundle {level: 5, note: null} and
            // event Boss, the map holds level 5, tablename l_sdk_reportevent and eventname Boss.
            if(null!=params&&params.size()>0){
                Set<String> keySet=params.keySet();
                for(String key:keySet){
                    Object value=params.get(key);
                    if(null!=value){
                        map.put(key, value);
                    }
                }
            }
            map.put("tablename", "l_sdk_reportevent");
            map.put("eventname", eventName);
            CTKLibrary.getInstance().reportSdkReport(map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> params) {
        // The string map is copied into a Map<String, Object> for logEvent; null params send an
        // empty map.
        Map<String, Object> map = new HashMap<>();
        try{
            if(null!=params){
                map.putAll(params);
            }
            CTKLibrary.getInstance().logEvent(eventName, map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportError(String eventName, String message) {
        try{
            Map<String, Object> params = new HashMap<>();
            // The event name and the message go to logError as the keys eventName and message of
            // one map.
            params.put("eventName", eventName);
            params.put("message", message);
            CTKLibrary.getInstance().logError(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
