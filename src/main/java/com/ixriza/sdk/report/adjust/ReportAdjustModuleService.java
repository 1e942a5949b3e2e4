/*
 * Sets up Adjust reporting when the module is initialized through its routing path, after checking
 * that the config holds the adjustReport and adjust nodes. With a valid config it registers an
 * Adjust referrer receiver, initializes the Adjust reporter, then registers that reporter with
 * ReportManager and a device-info provider under the key "adjust". With an invalid config it logs
 * a fatal error and throws, which stops module initialization.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.report.base.SdkInstallReferralReceiverManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_adjust/init")
public class ReportAdjustModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // The partner name is set before validation, so it stays "adjust" even when the check
        // below fails and the method throws.
        ReportChannelDeviceInfoManager.getInstance().setPartnerName("adjust");
        // All of these must hold: both nodes present, eventToken and eventStatus non-null, and
        // appToken neither null nor empty.
        if(config.adjustReport != null && config.adjust != null && config.adjustReport.eventToken != null && config.adjustReport.eventStatus != null && !TextUtils.isEmpty(config.adjust.appToken)) {
            SdkInstallReferralReceiverManager.getInstance().registerBroadcastReceiver(new AdjustReferrerReceiver());
            AdjustReportInstance instance = AdjustReportInstance.getInstance();
            instance.initAdjust(activity, config.adjustReport, config.adjust);
            // Registered only after initAdjust, so ReportManager receives an already initialized
            // reporter.
            ReportManager.getInstance().registerReportInstance(instance);
            // 注册AdjustChannelDeviceInfo单例
            AdjustChannelDeviceInfo instanceChannel = AdjustChannelDeviceInfo.getInstance();
            ReportChannelDeviceInfoManager.getInstance().registerChannelDeviceInfoInstance("adjust", instanceChannel);
        } else {
            // Any Throwable from logging is caught so it cannot replace the
            // IllegalArgumentException thrown below.
            try {
                // Capacity 4 with load factor 1.0 holds the two entries without a resize.
                Map<String,Object> map = new HashMap<>(4,1.0f);
                map.put("where","ReportAdjustModuleService|initModule");
                map.put("what","配置文件内容异常，adjustReport节点异常");
                IxriZaLogger.logFatal(null, map, "AdjustConfigError","adjust配置错误");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Thrown whether or not logging succeeded, so every invalid config reaches the caller
            // as an exception.
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的adjustReport内容是否正确！");
        }
    }

    @Override
    public void init(Context context) {

    }
}
