/*
 * Exposes the report module through the ReportProviderService interface, registered under an
 * ARouter path so it can be obtained by that path. Each method forwards directly to the
 * ReportManager or BusinessDataReporter singleton and adds no checks of its own.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

@Route(path = "/omt_sdk_report_base/action")
public class ReportProviderServiceImpl implements ReportProviderService {
    /**
     * init does nothing, so calls here reach only instances already registered on ReportManager.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void reportLogin() {
        ReportManager.getInstance().reportLogin();
    }

    @Override
    public void reportOnline() {
        ReportManager.getInstance().reportOnline();
    }

    @Override
    public void reportRegister() {
        ReportManager.getInstance().reportRegister();
    }

    @Override
    public void reportRoleGender(int roleGender) {
        ReportManager.getInstance().reportRoleGender(roleGender);
    }

    @Override
    public void reportRetention() {
        // Runs the same retention check that reportStartup ends with.
        ReportManager.getInstance().reportRetentions();
    }

    @Override
    public void reportShare() {
        ReportManager.getInstance().reportShare();
    }

    @Override
    public void reportStartup() {
        ReportManager.getInstance().reportStartup();
    }

    @Override
    public void reportBusinessData(String eventName, Map<String, Object> extraParams) {
        BusinessDataReporter.getInstance().reportBusinessData(eventName, extraParams);
    }

    @Override
    public void reportBusinessDataToKafka(String topicName, String eventName, Map<String, Object> extraParams) {
        BusinessDataReporter.getInstance().reportBusinessDataToKafka(topicName, eventName, extraParams);
    }
}
