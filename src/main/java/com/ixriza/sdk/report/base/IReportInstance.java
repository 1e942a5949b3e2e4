package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

/**
 * One data platform's reporter. ReportManager hands every report to each registered instance in
 * registration order; custom events go only to instances of the named platform.
 */
public interface IReportInstance {

    IxriZaDataPlatform getPlatformName();

    void reportActivate();

    void reportStartup();

    void reportRegister();

    void reportLogin();

    void reportOnline();

    void reportShare();

    void reportFinishGuide();

    void reportPvp();

    void reportJoinGroup();

    void reportAlliance();

    void reportStartCheckOut();

    void reportCancelPay();

    void reportConsumerGold();

    void reportEnterGiftBagStore();

    void reportEnterGameStore();

    void reportGetGift();

    void reportAddToCart();

    /**
     * @param day 2, 3 或 7
     */
    void reportRetentions(int day);

    void reportPay(String price);

    void reportLevelUp(String level);

    /**
     * @param roleGender 1 男, 2 女
     */
    void reportRoleGender(int roleGender);

    void reportRoleGenderRetention(int roleGender, int day);

    void reportError(String errorName, String errorMsg);

    void reportEvent(String eventName, Map<String, String> params);

    void reportClientEvent(String eventName, Map<String, Object> params);

    void reportChannel(Map<String, Object> params);

    void reportSdkReport(String tableName, String eventName);

    /**
     * The map carries "tablename" and "eventname" next to the event's own fields.
     */
    void reportSdkReport(Map<String, Object> params);

    void reportCustomEvent(String eventName, Bundle params);
}
