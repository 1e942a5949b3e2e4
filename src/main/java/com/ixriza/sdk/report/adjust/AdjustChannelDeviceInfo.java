/*
 * Exposes the Adjust device id through the device-info interface, using a lazily created singleton
 * whose getAdid returns whatever Adjust.getAdid reports at the time of the call.
 */
package com.ixriza.sdk.report.adjust;

import com.adjust.sdk.Adjust;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;

public class AdjustChannelDeviceInfo implements IReportChannelDeviceInfoInstance {
    /**
     * Volatile lets the double-checked lock hand other threads a fully built instance; the second
     * null check stops two racing threads from each creating one.
     */
    private static volatile AdjustChannelDeviceInfo instance;

    private AdjustChannelDeviceInfo() {
    }

    public static AdjustChannelDeviceInfo getInstance() {
        if (null == instance) {
            synchronized (AdjustChannelDeviceInfo.class) {
                if (null == instance) {
                    instance = new AdjustChannelDeviceInfo();
                }
            }
        }
        return instance;
    }

    @Override
    public String getAdid() {
        return Adjust.getAdid();
    }
}
