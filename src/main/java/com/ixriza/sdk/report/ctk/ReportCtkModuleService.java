/*
 * Module entry, reached through its route path, that checks the ctkReport section of the SDK
 * config and then starts CTK reporting. When that section, its appId or its appKey is missing,
 * initModule logs a fatal event and throws. Otherwise it initializes the library, registers the
 * instance with ReportManager and reports activation, in that order.
 */
package com.ixriza.sdk.report.ctk;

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

@Route(path = "/omt_sdk_report_ctk/init")
public class ReportCtkModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity context, SDKConfig sdkConfig) {
        if (null == sdkConfig.ctkReport || TextUtils.isEmpty(sdkConfig.ctkReport.appId) ||
                TextUtils.isEmpty(sdkConfig.ctkReport.appKey)) {
            // The logging has its own try, so the IllegalArgumentException below is thrown even if
            // logging fails, which stops module initialization.
            try {
                Map<String, Object> params = new HashMap<>(4, 1.0f);
                params.put("where", "ReportCtkModuleService|initModule");
                params.put("what", "配置文件内容异常，ctkReport节点异常");
                IxriZaLogger.logFatal(null, params, "CtkConfigError", "ctk配置错误");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("请检查sample-sdk-config.json配置文件的ctkReport内容是否正确！");
        }
        CtkReportInstance reportInstance = CtkReportInstance.getInstance();
        reportInstance.initCtkLibrary(sdkConfig);
        // Registration happens before reportActivate, so the instance is already known to
        // ReportManager when the activation events are sent.
        ReportManager.getInstance().registerReportInstance(reportInstance);
        reportInstance.reportActivate();
    }
}
