/*
 * Forwards game lifecycle and custom events to a singleton list of registered report instances, in
 * registration order. Most lifecycle methods loop over that list, calling the channel-specific
 * method and usually also an l_sdk_reportevent record with a fixed event name. Custom events go
 * through internalReport, which routes by platform. reportStartup records the SDK version, then
 * reports startup, then runs the retention check, so a fresh install's first-open time exists
 * before retention reads it.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportManager {

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return ReportManagerInstanceHolder.instance;
    }

    /**
     * Package-private so ManagerRetentionCallback can iterate it. Registration order is delivery
     * order, and for non-IXRIZA platforms it decides which matching instance receives a custom
     * event.
     */
    List<IReportInstance> reportInstanceList = new ArrayList<>();
    private OnDeeplinkListener onDeeplinkListener;

    /**
     * Null or empty arrays are ignored. Null elements and duplicates, judged by equals through
     * contains, are skipped, both against the list and within the same array.
     */
    public void registerReportInstance(IReportInstance... reportInstances) {
        if (reportInstances == null || reportInstances.length <= 0) {
            return;
        }
        for (IReportInstance reportInstance : reportInstances) {
            if (reportInstance != null && !reportInstanceList.contains(reportInstance)) {
                reportInstanceList.add(reportInstance);
            }
        }
    }

    /**
     * Java picks this overload over the varargs one when exactly one instance is passed; the null
     * and duplicate rules are the same.
     */
    public void registerReportInstance(IReportInstance reportInstance) {
        if (reportInstance != null && !reportInstanceList.contains(reportInstance)) {
            reportInstanceList.add(reportInstance);
        }
    }

    /**
     * IXRIZA 平台的事件发给所有匹配的实例，其他平台只发给第一个匹配的实例
     */
    private void internalReport(String eventName, Bundle bundle, IxriZaDataPlatform platform) {
        try {
            // Platforms are compared by identity, so the value from getIxriZaDataPlatform must be
            // the same constant an instance returns. A null platform takes the else branch and
            // matches only instances whose platform name is null.
            if (platform == IxriZaDataPlatform.IXRIZA) {
                Iterator<IReportInstance> iterator = reportInstanceList.iterator();
                while (iterator.hasNext()) {
                    IReportInstance reportInstance = iterator.next();
                    try {
                        if (reportInstance.getPlatformName() == platform) {
                            reportInstance.reportCustomEvent(eventName, bundle);
                        }
                    } catch (Exception e) {
                        // A throwing instance is logged and iteration continues, so every matching
                        // IXRIZA instance still gets its chance.
                        IxriZaLogger.logError(e);
                    }
                }
            } else {
                Iterator<IReportInstance> iterator = reportInstanceList.iterator();
                while (iterator.hasNext()) {
                    IReportInstance reportInstance = iterator.next();
                    try {
                        if (reportInstance.getPlatformName() == platform) {
                            reportInstance.reportCustomEvent(eventName, bundle);
                            // Delivery stops after the first instance that accepts the event. With
                            // two instances on the same non-IXRIZA platform, only the earlier
                            // registered one gets it, unless that one throws before the break; the
                            // loop then moves on to the next match.
                            break;
                        }
                    } catch (Exception e) {
                        IxriZaLogger.logError(e);
                    }
                }
            }
        } catch (Exception e) {
            // This outer catch only sees failures outside the per-instance tries, such as in the
            // iterator itself.
            e.printStackTrace();
        }
    }

    /**
     * 将 Map 转换为 Bundle 对象
     */
    private Bundle mapToBundle(Map<String, String> params) {
        // A null params gives an empty Bundle. Every entry is stored as a String under its key,
        // and a null value is stored as null.
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * 用于报告自定义事件给具体的数据渠道
     * @param eventName 事件名称，需与数据平台被定的一致
     * @param params 事件参数，数据平台提供的 Map
     * @param platforms 具体的数据渠道名称列表，可以用 IxriZaDataPlatform 类中的字符变量替代
     */
    public void reportCustomEvent(String eventName, Map<String, String> params, List<String> platforms) {
        // Nothing is sent when platforms is null or empty or eventName is empty. One Bundle is
        // built and shared by every platform, and a platform listed twice sends the event twice.
        if (platforms == null || platforms.size() == 0 || TextUtils.isEmpty(eventName)) {
            // 不记录
            return;
        }
        Bundle bundle = mapToBundle(params);
        for (String platform : platforms) {
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    /**
     * 用于报告事件给具体的数据渠道
     * @param eventName 事件名称，需与数据平台被定的一致
     * @param params 事件参数，数据平台提供的 Map
     * @param platforms 具体的数据渠道名称，可以用 IxriZaDataPlatform 类中的字符变量替代
     */
    @Deprecated
    public void report(String eventName, Map<String, String> params, List<String> platforms) {
        // Same checks and routing as reportCustomEvent.
        if (platforms == null || platforms.size() == 0 || TextUtils.isEmpty(eventName)) {
            // 不记录
            return;
        }
        Bundle bundle = mapToBundle(params);
        for (String platform : platforms) {
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    /**
     * 用于报告事件给具体的数据渠道
     * @param eventName 事件名称，需与数据平台被定的一致
     * @param params 事件参数，数据平台提供的 Map
     * @param platforms 具体的数据渠道名称，可以用 IxriZaDataPlatform 类中的字符变量替代
     */
    @Deprecated
    public void report(String eventName, Map<String, String> params, String... platforms) {
        // Array form of the Map overload, with the same empty-input rules.
        if (platforms == null || platforms.length == 0 || TextUtils.isEmpty(eventName)) {
            // 不记录
            return;
        }
        Bundle bundle = mapToBundle(params);
        for (String platform : platforms) {
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    /**
     * 用于报告事件给具体的数据渠道
     * @param eventName 事件名称，需与数据平台被定的一致
     * @param bundle 事件参数，数据平台提供的 Bundle
     * @param platforms 具体的数据渠道名称，可以用 IxriZaDataPlatform 类中的字符变量替代
     */
    @Deprecated
    public void report(String eventName, Bundle bundle, List<String> platforms) {
        // The caller's Bundle is passed as given to every platform, with no conversion or copy
        // made here.
        if (platforms == null || platforms.size() == 0 || TextUtils.isEmpty(eventName)) {
            // 不记录
            return;
        }
        for (String data : platforms) {
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(data));
        }
    }

    /**
     * 用于报告事件给具体的数据渠道
     * @param eventName 事件名称，需与数据平台被定的一致
     * @param bundle 事件参数，数据平台提供的 Bundle
     * @param platforms 具体的数据渠道名称，可以用 IxriZaDataPlatform 类中的字符变量替代
     */
    @Deprecated
    public void report(String eventName, Bundle bundle, String... platforms) {
        // Array form of the Bundle overload; the Bundle is shared across all listed platforms.
        if (platforms == null || platforms.length == 0 || TextUtils.isEmpty(eventName)) {
            // 不记录
            return;
        }
        for (String data : platforms) {
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(data));
        }
    }

    public OnDeeplinkListener getOnDeeplinkListener() {
        return onDeeplinkListener;
    }

    public void setOnDeeplinkListener(OnDeeplinkListener onDeeplinkListener) {
        this.onDeeplinkListener = onDeeplinkListener;
    }

    /**
     * Each instance has its own try. If the channel call throws, that instance's l_sdk_reportevent
     * record is skipped too, but later instances still run.
     */
    public void reportOnline() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportOnline();
                reportInstance.reportSdkReport("l_sdk_reportevent", "Online");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * Unlike the neighbouring lifecycle methods, login sends no l_sdk_reportevent record.
     */
    public void reportLogin() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportLogin();
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportRegister() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportRegister();
                reportInstance.reportSdkReport("l_sdk_reportevent", "Register");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportShare() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportShare();
                reportInstance.reportSdkReport("l_sdk_reportevent", "Share");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportFinishGuide() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportFinishGuide();
                reportInstance.reportSdkReport("l_sdk_reportevent", "Tutorial");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    /**
     * 报告战力相关的数据
     */
    public void reportPvp() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportPvp();
                reportInstance.reportSdkReport("l_sdk_reportevent", "PostScore");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportJoinGroup() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportJoinGroup();
                reportInstance.reportSdkReport("l_sdk_reportevent", "JoinGroup");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportAlliance() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportAlliance();
                reportInstance.reportSdkReport("l_sdk_reportevent", "Alliance");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportStartCheckOut() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportStartCheckOut();
                reportInstance.reportSdkReport("l_sdk_reportevent", "InitiatedCheckout");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportCancelPay() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportCancelPay();
                reportInstance.reportSdkReport("l_sdk_reportevent", "CancelPay");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportConsumerGold() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportConsumerGold();
                reportInstance.reportSdkReport("l_sdk_reportevent", "SpendVirtualCurrency");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    /**
     * 报告玩家等级
     *
     * @param level 等级
     */
    public void reportLevelUp(String level) {
        // An empty level returns before any instance is called.
        if (StringUtil.isEmpty(level)) {
            return;
        }
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportLevelUp(level);

                // Each instance gets a structured record carrying citylvl, plus a second record
                // whose name joins LevelUp and the level; level 5 gives LevelUp5.
                HashMap<String,Object> params = new HashMap<>();
                params.put("citylvl", level);
                params.put("tablename", "l_sdk_reportevent");
                params.put("eventname", "LevelUp");
                reportInstance.reportSdkReport(params);

                reportInstance.reportSdkReport("l_sdk_reportevent", "LevelUp" + level);

            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportEnterGiftBagStore() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportEnterGiftBagStore();
                reportInstance.reportSdkReport("l_sdk_reportevent", "PresentOffer");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportEnterGameStore() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportEnterGameStore();
                reportInstance.reportSdkReport("l_sdk_reportevent", "SelectContent");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    public void reportGetGift() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportGetGift();
                reportInstance.reportSdkReport("l_sdk_reportevent", "GetGift");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

        }
    }

    /**
     * 报告付费成功
     *
     * @param price 付费金额
     */
    public void reportPay(String price) {
        // Parsing here only checks the format. A value such as "9.99 USD" or null fails
        // Double.valueOf, is logged and, outside release mode, shown in a toast, yet the loop
        // below still reports the original string to every instance.
        try {
            Double.valueOf(price);
        } catch (Exception e) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("where", "ReportManager|reportPay");
                params.put("what", "price：" + price);
                IxriZaLogger.logInfo("reportPayFailed", params);
            }catch (Throwable e1){
                e1.printStackTrace();
            }
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "传入的付费金额有错误，只能是纯数字，不能包含货币字符串！");
            }
        }
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportPay(price);

                HashMap<String,Object> params = new HashMap<>();
                params.put("tablename", "l_sdk_reportevent");
                params.put("eventname", "Pay");
                // The price goes out as the caller's string, not as the parsed number.
                params.put("price", price);
                reportInstance.reportSdkReport(params);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportAddToCart() {
        // A single try wraps the whole loop, so an exception from one instance ends delivery to
        // every instance after it; the five methods below use the same pattern.
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportAddToCart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportError(String errorCode, String data) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportError(errorCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportEvent(String eventCode, Map<String, String> data) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportEvent(eventCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportStartup() {
        // Must run before reportRetentions so a fresh install has its first-open time stored. The
        // retention check sits outside the try, so it runs even when a startup call throws.
        RetentionReport.recordSdkVersion(IxriZaCore.getApplicationContext());
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportStartup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportRetentions();
    }

    public void reportClientEvent(String key, Map<String, Object> data) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportClientEvent(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportChannel(Map<String, Object> data) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportChannel(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportRoleGender(int roleGender) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportRoleGender(roleGender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body: calling it reports nothing.
     */
    @Deprecated
    public void reportActivate() {
    }

    /**
     * RetentionReport calls back ManagerRetentionCallback only when today is a milestone day whose
     * flag has not yet been set.
     */
    public void reportRetentions() {
        RetentionReport.reportRetention(IxriZaCore.getApplicationContext(), new ManagerRetentionCallback(this));
    }

    /**
     * The holder class delays creating the singleton until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class ReportManagerInstanceHolder {
        private static final ReportManager instance = new ReportManager();
    }
}
