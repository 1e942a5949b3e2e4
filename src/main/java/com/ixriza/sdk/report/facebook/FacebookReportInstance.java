/*
 * Forwards the SDK's gameplay and payment report calls to the Facebook app events logger, as one
 * IReportInstance that ReportManager dispatches to. A single shared instance is created lazily.
 * initialize must run first, storing the event switches and creating the logger, because every
 * non-empty report method starts with checkConfig and throws until a config with eventStatus is
 * set. Most methods log a fixed event name only when their eventStatus flag is true. Day-2
 * retention also triggers the spent-credits event, which is echoed to the IXRIZA platform through
 * ReportManager.
 */
package com.ixriza.sdk.report.facebook;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class FacebookReportInstance implements IReportInstance {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile FacebookReportInstance instance;
    /**
     * Both fields stay null until initialize runs; checkConfig guards reportConfig, and logger is
     * set right after it.
     */
    private SDKConfig.FacebookReportConfig reportConfig;
    private AppEventsLogger logger;

    private FacebookReportInstance() {
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static FacebookReportInstance getInstance() {
        if (instance == null) {
            synchronized (FacebookReportInstance.class) {
                if (instance == null) {
                    instance = new FacebookReportInstance();
                }
            }
        }

        return instance;
    }

    /**
     * Called by the module service before the instance is registered with ReportManager. The
     * config is stored first, then the app is activated with the given app id and a logger bound
     * to the Application is created, so report calls made after this returns find both fields set.
     */
    void initialize(String facebookAppId, SDKConfig.FacebookReportConfig reportConfig) {
        this.reportConfig = reportConfig;
        Application application = IxriZaCore.getApplication();
        AppEventsLogger.activateApp(application, facebookAppId);
        this.logger = AppEventsLogger.newLogger(application);
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.FACEBOOK;
    }

    @Override
    public void reportActivate() {

    }

    @Override
    public void reportAddToCart() {
        checkConfig();

        if (!reportConfig.eventStatus.AddtoCart) {
            return;
        }
        logger.logEvent("fb_mobile_add_to_cart");
    }

    @Override
    public void reportAlliance() {
        checkConfig();
        if (!reportConfig.eventStatus.Alliance) {
            return;
        }
        logger.logEvent("Alliance", null);
    }

    @Override
    public void reportCancelPay() {
        checkConfig();
        if (!reportConfig.eventStatus.CancelPay) {
            return;
        }
        logger.logEvent("CancelPay", null);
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
        logger.logEvent("SpendVirtualCurrency", null);
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle param) {
        // Unlike the fixed events, custom events ignore eventStatus: once a config exists, every
        // name and Bundle is passed straight through.
        checkConfig();
        logger.logEvent(eventName, param);
    }

    @Override
    public void reportEnterGameStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGameStore) {
            return;
        }
        logger.logEvent("SelectContent", null);
    }

    @Override
    public void reportEnterGiftBagStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) {
            return;
        }
        logger.logEvent("PresentOffer", null);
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
        logger.logEvent("fb_mobile_tutorial_completion", null);
    }

    @Override
    public void reportGetGift() {
        checkConfig();
        if (!reportConfig.eventStatus.GetGift) {
            return;
        }
        logger.logEvent("GetGift", null);
    }

    @Override
    public void reportJoinGroup() {
        checkConfig();
        if (!reportConfig.eventStatus.JoinGroup) {
            return;
        }
        logger.logEvent("JoinGroup", null);
    }

    @Override
    public void reportLevelUp(String level) {
        checkConfig();
        if (!reportConfig.eventStatus.LevelUp) {
            return;
        }
        // Two events are logged per level. The standard level event carries the level as fb_level,
        // and a second name embeds it, so level "5" logs fb_mobile_level_achieved with fb_level=5
        // and then LevelUp5; a null level yields LevelUpnull.
        Bundle bundle = new Bundle();
        bundle.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", bundle);
        logger.logEvent("LevelUp" + level);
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
        logger.logEvent("Online");
    }

    @Override
    public void reportPay(String paidAmount) {
        checkConfig();
        if (!reportConfig.eventStatus.Pay) {
            return;
        }

        // An amount that is null or not numeric leaves this at 0, so a 0 USD purchase is still
        // logged. Parsing goes through float, which is widened to double for BigDecimal.valueOf,
        // so "9.99" is logged as 9.989999771118164.
        float realAmount = 0f;
        try {
            realAmount = Float.parseFloat(paidAmount);
        } catch (Exception e) {

        }
        logger.logPurchase(BigDecimal.valueOf(realAmount), Currency.getInstance("USD"));
    }

    @Override
    public void reportPvp() {
        checkConfig();
        if (!reportConfig.eventStatus.Pvp) {
            return;
        }
        logger.logEvent("PostScore", null);
    }

    @Override
    public void reportRegister() {
        checkConfig();
        if (!reportConfig.eventStatus.Register) {
            return;
        }
        logger.logEvent("Register");
    }

    @Override
    public void reportRetentions(int retentionDay) {
        checkConfig();
        // Only days 2, 3 and 7 log anything; any other day does nothing after the config check.
        // Day 2 also runs logSpendCredits outside its own flag check, so with Day2Active false but
        // SpendCredits true, day 2 still logs fb_mobile_spent_credits.
        switch (retentionDay) {
            case 2:
                if (reportConfig.eventStatus.Day2Active) {
                    logger.logEvent("Day2Active");
                }
                logSpendCredits();
                break;
            case 3:
                if (reportConfig.eventStatus.Day3Active) {
                    logger.logEvent("Day3Active");
                }
                break;
            case 7:
                if (reportConfig.eventStatus.Day7Active) {
                    logger.logEvent("Day7Active");
                }
                break;
            default:

        }
    }

    @Override
    public void reportRoleGender(int roleGender) {
        checkConfig();
        // Gender 1 maps to MaleFirstOnline and 2 to FemaleFirstOnline, each behind its own flag;
        // any other value logs nothing.
        if (roleGender == 1) {
            if (reportConfig.eventStatus.MaleFirstOnline) {
                logger.logEvent("MaleFirstOnline");
            }
        } else if (roleGender == 2) {
            if (reportConfig.eventStatus.FemaleFirstOnline) {
                logger.logEvent("FemaleFirstOnline");
            }
        }
    }

    @Override
    public void reportRoleGenderRetention(int roleGender, int retentionDay) {
        checkConfig();
        // The name is worked out by ReportBaseInfoUtils from the gender, the day and eventStatus;
        // a null or empty result means nothing is logged.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(roleGender, retentionDay, reportConfig.eventStatus);
        if (!TextUtils.isEmpty(eventName)) {
            logger.logEvent(eventName);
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
        logger.logEvent("Share", null);
    }

    @Override
    public void reportStartCheckOut() {
        checkConfig();
        if (!reportConfig.eventStatus.StartCheckOut) {
            return;
        }
        logger.logEvent("fb_mobile_initiated_checkout", null);
    }

    @Override
    public void reportStartup() {

    }

    @Override
    public void reportClientEvent(String pageName, Map<String, Object> clientParams) {

    }

    // Logs the spent-credits event to Facebook and forwards it to the IxriZa platform
    private void logSpendCredits() {
        // Reached only from the day-2 branch of reportRetentions, which has already run
        // checkConfig, so reportConfig is non-null here.
        if (reportConfig.eventStatus.SpendCredits) {
            logger.logEvent("fb_mobile_spent_credits");
            // The forwarded copy lists only the IXRIZA platform name, so ReportManager is asked to
            // send it to that platform alone.
            List<String> platformNames = new ArrayList<>();
            platformNames.add(IxriZaDataPlatform.IXRIZA.getName());
            ReportManager.getInstance().reportCustomEvent("SpendCredits", null, platformNames);
        }
    }

    /**
     * Run first by every non-empty report method. Before initialize, or with a config lacking
     * eventStatus, it throws IllegalArgumentException before any flag is read.
     */
    private void checkConfig() {
        if (reportConfig == null || reportConfig.eventStatus == null) {
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.facebook内容是否正确！");
        }
    }
}
