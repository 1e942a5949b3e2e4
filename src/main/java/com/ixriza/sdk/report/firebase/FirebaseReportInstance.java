/*
 * Sends the SDK's report calls to Firebase Analytics as another IReportInstance, and also fetches
 * Firebase Remote Config so that prediction flags can be logged as events. The FirebaseAnalytics
 * handle is taken when the single lazy instance is built. initialize must still run before any
 * non-empty report method, since each starts with checkConfig and throws while reportConfig is
 * null. initialize stores the switches, queues the remote config fetch and hands completion to
 * RemoteConfigFetchListener. That listener reads this object's package-private analytics,
 * remoteConfig and predictionEvents fields.
 */
package com.ixriza.sdk.report.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseReportInstance implements IReportInstance {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance, including its analytics handle.
     */
    private static volatile FirebaseReportInstance instance;
    /**
     * Package-private so RemoteConfigFetchListener, in the same package, can log events and read
     * flags through this owner.
     */
    FirebaseAnalytics analytics;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Holds the remote config keys that the fetch listener checks; filled only in initialize.
     */
    List<String> predictionEvents = new ArrayList<>(3);
    private SDKConfig.FirebaseReportConfig reportConfig;

    /**
     * Takes the analytics handle from the application context, so the instance can exist before
     * the SDK config is applied.
     */
    private FirebaseReportInstance() {
        analytics = FirebaseAnalytics.getInstance(IxriZaCore.getApplicationContext());
    }

    public static FirebaseReportInstance getInstance() {
        if (instance == null) {
            synchronized (FirebaseReportInstance.class) {
                if (instance == null) {
                    instance = new FirebaseReportInstance();
                }
            }
        }

        return instance;
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.FIREBASE;
    }

    @Override
    public void reportActivate() {

    }

    @Override
    public void reportAddToCart() {

    }

    @Override
    public void reportAlliance() {
        checkConfig();
        if (!reportConfig.eventStatus.Alliance) {
            return;
        }
        analytics.logEvent("Alliance", null);
    }

    @Override
    public void reportCancelPay() {
        checkConfig();
        if (!reportConfig.eventStatus.CancelPay) {
            return;
        }
        analytics.logEvent("CancelPay", null);
    }

    @Override
    public void reportChannel(Map<String, Object> channelParams) {

    }

    @Override
    public void reportConsumerGold() {
        checkConfig();
        if (!reportConfig.eventStatus.ConsumerGold) {
            return;
        }
        analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, null);
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle param) {
        // Custom events bypass eventStatus and go out with whatever name and Bundle the caller
        // gives, once a config is set.
        checkConfig();
        analytics.logEvent(eventName, param);
    }

    @Override
    public void reportEnterGameStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGameStore) {
            return;
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, null);
    }

    @Override
    public void reportEnterGiftBagStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) {
            return;
        }
        analytics.logEvent("present_offer", null);
    }

    @Override
    public void reportError(String errorCode, String errorMessage) {

    }

    @Override
    public void reportEvent(String eventName, Map<String, String> eventParams) {

    }

    @Override
    public void reportFinishGuide() {
        checkConfig();
        if (!reportConfig.eventStatus.FinishGuide) {
            return;
        }
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    @Override
    public void reportGetGift() {
        checkConfig();
        if (!reportConfig.eventStatus.GetGift) {
            return;
        }
        analytics.logEvent("GetGift", null);
    }

    @Override
    public void reportJoinGroup() {
        checkConfig();
        if (!reportConfig.eventStatus.JoinGroup) {
            return;
        }
        analytics.logEvent("join_group", null);
    }

    @Override
    public void reportLevelUp(String level) {
        checkConfig();
        if (!reportConfig.eventStatus.LevelUp) {
            return;
        }
        // Logs Firebase's standard level-up event with the level as a string parameter, then a
        // name with the level appended, so level "12" also logs LevelUp12.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL, level);
        analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        analytics.logEvent("LevelUp" + level, null);
    }

    @Override
    public void reportLogin() {

    }

    @Override
    public void reportOnline() {
        checkConfig();

        if (!reportConfig.eventStatus.Online) {
            return;
        }
        analytics.logEvent("Online", null);
    }

    @Override
    public void reportPay(String paidAmount) {
        checkConfig();
        if (!reportConfig.eventStatus.Pay) {
            return;
        }

        // A null or non-numeric amount stays 0.0 and is still sent. The custom Pay event carries
        // the value and a fixed USD currency, so "4.99" becomes value=4.99, currency=USD.
        Bundle params = new Bundle();
        double realAmount = 0d;
        try {
            realAmount = Double.valueOf(paidAmount);
        } catch (Exception e) {

        }
        params.putDouble(FirebaseAnalytics.Param.VALUE, realAmount);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        analytics.logEvent("Pay", params);
    }

    @Override
    public void reportPvp() {
        checkConfig();
        if (!reportConfig.eventStatus.Pvp) {
            return;
        }
        analytics.logEvent("PostScore", null);
    }

    @Override
    public void reportRegister() {
        checkConfig();
        if (!reportConfig.eventStatus.Register) {
            return;
        }
        analytics.logEvent("Register", null);
    }

    @Override
    public void reportRetentions(int retentionDay) {
        checkConfig();
        // Only days 2, 3 and 7 are mapped, each behind its own flag. Unlike the Facebook instance,
        // day 2 here logs only Day2Active.
        switch (retentionDay) {
            case 2:
                if (reportConfig.eventStatus.Day2Active) {
                    analytics.logEvent("Day2Active", null);
                }
                break;
            case 3:
                if (reportConfig.eventStatus.Day3Active) {
                    analytics.logEvent("Day3Active", null);
                }
                break;
            case 7:
                if (reportConfig.eventStatus.Day7Active) {
                    analytics.logEvent("Day7Active", null);
                }
                break;
            default:

        }
    }

    @Override
    public void reportRoleGender(int roleGender) {
        checkConfig();
        // Gender 1 and 2 select the male and female first-online events; other values log nothing.
        if (roleGender == 1) {
            if (reportConfig.eventStatus.MaleFirstOnline) {
                analytics.logEvent("MaleFirstOnline", null);
            }
        } else if (roleGender == 2) {
            if (reportConfig.eventStatus.FemaleFirstOnline) {
                analytics.logEvent("FemaleFirstOnline", null);
            }
        }
    }

    @Override
    public void reportRoleGenderRetention(int roleGender, int retentionDay) {
        checkConfig();
        // The name comes from ReportBaseInfoUtils using the gender, the day and eventStatus; a
        // null or empty name skips logging.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(roleGender, retentionDay, reportConfig.eventStatus);
        if (!TextUtils.isEmpty(eventName)) {
            analytics.logEvent(eventName, null);
        }
    }

    @Override
    public void reportSdkReport(String referrersWay, String codeNum) {

    }

    @Override
    public void reportSdkReport(Map<String, Object> sdkParams) {

    }

    @Override
    public void reportShare() {
        checkConfig();
        if (!reportConfig.eventStatus.Share) {
            return;
        }
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, null);
    }

    @Override
    public void reportStartCheckOut() {
        checkConfig();
        if (!reportConfig.eventStatus.StartCheckOut) {
            return;
        }
        analytics.logEvent("InitiatedCheckout", null);
    }

    @Override
    public void reportStartup() {

    }

    @Override
    public void reportClientEvent(String pageName, Map<String, Object> clientParams) {

    }

    /**
     * Called by the module service before registration. The three keys are appended to
     * predictionEvents, not reset, so each call adds them again.
     */
    void initialize(SDKConfig.FirebaseReportConfig reportConfig) {
        this.reportConfig = reportConfig;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config keys that are logged as events when set to true
        predictionEvents.add("Will_Churn");
        predictionEvents.add("Will_Tutorial");
        predictionEvents.add("Will_Pay");

        // Outside the release environment the minimum fetch interval is 0, so every fetch goes to
        // the server instead of being served from the Remote Config cache.
        if (IxriZaCore.getHttpEnvironment() != OneMTSDKHttpEnvironment.RELEASE) {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
        }

        // In-app defaults come from an XML resource. The listener reads values after the fetch
        // whether or not it succeeded, so these defaults apply when nothing newer has been
        // activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Task<Boolean> task = remoteConfig.fetchAndActivate();
        // fetchAndActivate completes asynchronously; the listener runs then and logs each
        // prediction key that reads true.
        task.addOnCompleteListener(new RemoteConfigFetchListener(this));
    }

    /**
     * Runs first in every non-empty report method and throws while initialize has not set a config
     * with eventStatus.
     */
    private void checkConfig() {
        if (reportConfig == null || reportConfig.eventStatus == null) {
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.firebase内容是否正确！");
        }
    }
}
