/*
 * Sets up IXRIZA reporting when routed: initModule fetches the reporter singleton, initializes it
 * with the config, registers it with ReportManager and then sends an activation report;
 * init(Context) does nothing.
 */
package com.ixriza.sdk.report.adreport;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportManager;

@Route(path = "/omt_sdk_report_adreport/init")
public class ReportIxriZaModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {

        IxriZaAdReportInstance instance = IxriZaAdReportInstance.getInstance();
        instance.init(config);
        ReportManager.getInstance().registerReportInstance(instance);
        // Activation runs after registration and is sent again on every call to initModule.
        instance.reportActivate();
    }



    @Override
    public void init(Context context) {
    }
}
