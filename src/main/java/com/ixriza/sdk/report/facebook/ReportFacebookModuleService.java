/*
 * Registered with ARouter under its path so the SDK can look it up. It validates the Facebook
 * sections of SDKConfig, then initializes the shared FacebookReportInstance and registers it with
 * ReportManager.
 */
package com.ixriza.sdk.report.facebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_facebook/init")
public class ReportFacebookModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    /**
     * The config is validated before the singleton is touched. A missing facebookReport, a missing
     * eventStatus, a missing facebook node or an empty app id aborts init with
     * IllegalArgumentException.
     */
    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SDKConfig.FacebookReportConfig reportConfig = sdkConfig.facebookReport;
        if (reportConfig == null || reportConfig.eventStatus == null || sdkConfig.facebook == null || TextUtils.isEmpty(sdkConfig.facebook.facebookAppId)) {
            // The fatal log is wrapped so that a failure while logging cannot replace the
            // IllegalArgumentException thrown below.
            try {
                // Capacity 4 with load factor 1 holds the two entries without a resize.
                Map<String, Object> params = new HashMap<>(4, 1f);
                params.put("where", "ReportFacebookModuleService|initModule");
                params.put("what", "配置文件内容异常，facebookReport节点异常");
                IxriZaLogger.logFatal(null, params, "FacebookConfigError", "Facebook数据上报配置错误");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的facebookReport内容是否正确！");
        }

        // initialize runs before registration, so ReportManager never dispatches to the instance
        // while its config is null and checkConfig would throw.
        FacebookReportInstance reportInstance = FacebookReportInstance.getInstance();
        reportInstance.initialize(sdkConfig.facebook.facebookAppId, reportConfig);
        ReportManager.getInstance().registerReportInstance(reportInstance);
    }
}
