package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * The report module's events (implementation: "/omt_sdk_report_base/action").
 */
public interface ReportProviderService extends IProvider {

    void reportLogin();

    void reportOnline();

    void reportRegister();

    void reportRoleGender(int roleGender);

    void reportRetention();

    void reportShare();

    void reportStartup();

    void reportBusinessData(String eventName, Map<String, Object> extraParams);

    void reportBusinessDataToKafka(String topicName, String eventName, Map<String, Object> extraParams);
}
