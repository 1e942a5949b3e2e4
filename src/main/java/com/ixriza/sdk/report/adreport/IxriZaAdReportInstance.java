/*
 * Reports SDK events to the IXRIZA platform by forwarding each call to the SdkAdReportManager
 * singleton, either to a dedicated method or to reportToBigData(table, event, args), mostly with
 * the table "l_sdk_reportevent". The reporter is a lazily created singleton;
 * ReportIxriZaModuleService initializes it, registers it with ReportManager and then triggers
 * reportActivate. Activation also starts a background thread that gathers device identifiers and
 * sends them as a separate event.
 */
package com.ixriza.sdk.report.adreport;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton reporter for the IXRIZA platform; several of its report methods do nothing.
 */
public class IxriZaAdReportInstance implements IReportInstance {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile IxriZaAdReportInstance mInstance;

    private IxriZaAdReportInstance() {

    }

    public static IxriZaAdReportInstance getInstance() {
        if (mInstance == null) {
            synchronized (IxriZaAdReportInstance.class) {
                // The second check inside the lock prevents a second instance when two threads
                // both passed the first check.
                if (mInstance == null) {
                    mInstance = new IxriZaAdReportInstance();
                }
            }
        }
        return mInstance;
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.IXRIZA;
    }

    /**
     * Package-private and called by the module service before registration; its body is empty, so
     * the config goes unused here.
     */
    void init(SDKConfig config) {

    }

    @Override
    public void reportActivate() {

        // Activation sends three reports in order: the dedicated activate call, the Install event,
        // then the Gainadid event from a new thread.
        SdkAdReportManager.getInstance().reportActivate();
        // sdk大数据上报
        SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent","Install", null);
        // 上报sdid、sdidSource和adid
        ThreadPool.newNamedThread("adreport-Gainadid", new Runnable() {
            @Override
            public void run() {
                // Each lookup fetches the identifier singleton again with the application context;
                // HashMap accepts null values if an identifier is not yet known.
                Map<String, Object> event_args = new HashMap<>(16);
                event_args.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
                event_args.put("sdidsource", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdidSource());
                event_args.put("adid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getRealTimeAdId());
                SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent","Gainadid", event_args);
            }
        }).start();
    }

    @Override
    public void reportStartup() {
        SdkAdReportManager.getInstance().reportStartup();
    }

    @Override
    public void reportRegister() {
    }

    @Override
    public void reportLogin() {
        SdkAdReportManager.getInstance().reportLogin();
    }

    @Override
    public void reportRetentions(int day) {


    }

    @Override
    public void reportPay(String amount) {

    }

    @Override
    public void reportCancelPay() {

    }

    @Override
    public void reportStartCheckOut() {

    }

    @Override
    public void reportShare() {

    }

    @Override
    public void reportOnline() {
        SdkAdReportManager.getInstance().reportOnline();
    }

    @Override
    public void reportError(String errorMsg, String cppStack) {
        SdkAdReportManager.getInstance().reportError(errorMsg, cppStack);
    }

    @Override
    public void reportJoinGroup() {
    }

    @Override
    public void reportAlliance() {
    }

    @Override
    public void reportConsumerGold() {
    }


    @Override
    public void reportPvp() {
    }


    @Override
    public void reportFinishGuide() {
        SdkAdReportManager.getInstance().reportGuide();
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> values) {
        SdkAdReportManager.getInstance().reportEvent(eventName, values);
    }

    @Override
    public void reportLevelUp(String level) {
    }


    @Override
    public void reportGetGift() {
    }

    @Override
    public void reportClientEvent(String type, Map<String, Object> params) {
    }


    @Override
    public void reportChannel(Map<String, Object> values) {
        SdkAdReportManager.getInstance().reportChannel(values);
    }

    @Override
    public void reportAddToCart() {
        SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent","AddtoCart",null);
    }


    @Override
    public void reportEnterGameStore() {
    }

    @Override
    public void reportEnterGiftBagStore() {
    }

    /**
     * Only 1 and 2 are mapped; any other gender value sends nothing.
     */
    @Override
    public void reportRoleGender(int gender) {
        // 上报男和女角色
        if (gender == 1) {
            // 男角色登录上报
            SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent","MaleFirstOnline",null);
        } else if (gender == 2) {
            // 女角色登录上报
            SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent","FemaleFirstOnline",null);
        }
    }

    @Override
    public void reportSdkReport(String eventName,String eventValue) {
        // The first argument is passed as the table name and the second as the event name, with no
        // extra arguments.
        SdkAdReportManager.getInstance().reportToBigData(eventName,eventValue,null);
    }

    @Override
    public void reportRoleGenderRetention(int roleGender, int days) {
        // The helper derives the event name from gender and day count; a null or empty result
        // means no event is sent.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(roleGender,days);
        if(!TextUtils.isEmpty(eventName)) {
            SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent",eventName,null);
        }
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle params) {
        Map<String,Object> event_values = new HashMap<>(16);
        // A null or empty Bundle leaves the map empty, so eventargs becomes "{}"; entries with
        // null values are dropped.
        if(params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                Object object = params.get(key);
                if (object != null) {
                    event_values.put(key,object);
                }
            }
        }
        Gson gson = new Gson();
        // 转化为eventargs，用json格式字符串
        Map<String, Object> outRequestParams = new HashMap<>(2);
        // The TypeToken gives Gson the generic Map type to serialize against.
        Type typeToken = new TypeToken<Map<String, Object>>(){}.getType();
        // All arguments travel as one JSON string under "eventargs"; for example, a Bundle of
        // level=5 and name=null yields eventargs {"level":5}.
        outRequestParams.put("eventargs",gson.toJson(event_values,typeToken));
        SdkAdReportManager.getInstance().reportToBigData("l_sdk_reportevent",eventName,outRequestParams);
    }

    @Override
    public void reportSdkReport(Map<String, Object> map) {
        // A null map sends nothing.
        if(map == null) {
            return;
        }
        // Working on a copy keeps the removals below from changing the caller's map.
        Map<String,Object> returnMap = new HashMap<>();
        returnMap.putAll(map);
        String tableName = "";
        if(returnMap.containsKey("tablename")) {
            // The tablename and eventname entries are removed so that only the remaining keys go
            // out as arguments; a non-String value here would throw ClassCastException.
            tableName = (String)returnMap.remove("tablename");
        }
        String eventName = "";
        if(returnMap.containsKey("eventname")) {
            eventName = (String)returnMap.remove("eventname");
        }
        // When either name is empty the event is dropped silently; for example, {tablename:"t",
        // eventname:"e", k:1} becomes reportToBigData("t", "e", {k:1}).
        if(!StringUtil.isEmpty(tableName) && !StringUtil.isEmpty(eventName)) {
            SdkAdReportManager.getInstance().reportToBigData(tableName,eventName,returnMap);
        }
    }
}
