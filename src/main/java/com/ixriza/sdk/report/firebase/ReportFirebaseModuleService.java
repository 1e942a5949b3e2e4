/*
 * Registered with ARouter under its path. It checks that SDKConfig has a firebaseReport section
 * with eventStatus, then initializes the shared FirebaseReportInstance and registers it with
 * ReportManager.
 */
package com.ixriza.sdk.report.firebase;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_firebase/init")
public class ReportFirebaseModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SDKConfig.FirebaseReportConfig firebaseReport = sdkConfig.firebaseReport;
        // A missing section or missing eventStatus is logged as fatal and then aborts init with
        // IllegalArgumentException; the try block keeps a logging failure from replacing that
        // exception.
        if (firebaseReport == null || firebaseReport.eventStatus == null) {
            try {
                Map<String, Object> params = new HashMap<>(4, 1f);
                params.put("where", "ReportFirebaseModuleService|initModule");
                params.put("what", "配置文件内容异常，firebaseReport节点异常");
                IxriZaLogger.logFatal(null, params, "GoogleConfigError", "firebase数据上报配置错误");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的firebaseReport内容是否正确！");
        }

        // initialize precedes registration, so ReportManager never reaches the instance before its
        // config is set.
        FirebaseReportInstance reportInstance = FirebaseReportInstance.getInstance();
        reportInstance.initialize(firebaseReport);
        ReportManager.getInstance().registerReportInstance(reportInstance);
    }
}
