package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

/**
 * Sends events through the report module; each call is skipped when that module is not
 * registered.
 */
public class ReportProvider {

    public static void reportLogin() {
        ReportProviderService reportService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportService != null) {
            reportService.reportLogin();
        }
    }

    public static void reportOnline() {
        ReportProviderService reportService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportService != null) {
            reportService.reportOnline();
        }
    }

    public static void reportRegister() {
        ReportProviderService reportService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportService != null) {
            reportService.reportRegister();
        }
    }

    public static void reportBusinessData(String eventName, Map<String, Object> extraParams) {
        ReportProviderService reportService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportService != null) {
            reportService.reportBusinessData(eventName, extraParams);
        }
    }

    public static void reportBusinessDataToKafka(String topicName, String eventName, Map<String, Object> extraParams) {
        ReportProviderService reportService = ARouterUtil.navigation(ReportProviderService.class);
        if (reportService != null) {
            reportService.reportBusinessDataToKafka(topicName, eventName, extraParams);
        }
    }
}
