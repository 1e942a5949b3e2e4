package com.ixriza.sdk.report.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the attribution partner of this build (e.g. "adjust") and each partner's device-info
 * instance, so the startup reports can name the partner and its device id.
 */
public class ReportChannelDeviceInfoManager {

    private String partnerName;
    private final Map<String, IReportChannelDeviceInfoInstance> channelDeviceInfoInstanceMap = new HashMap<>();

    private ReportChannelDeviceInfoManager() {
    }

    public static ReportChannelDeviceInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void registerChannelDeviceInfoInstance(String partnerName, IReportChannelDeviceInfoInstance instance) {
        channelDeviceInfoInstanceMap.put(partnerName, instance);
    }

    /**
     * Null when no instance is registered for the partner.
     */
    public IReportChannelDeviceInfoInstance getChannelDeviceInfoInstance(String partnerName) {
        return channelDeviceInfoInstanceMap.get(partnerName);
    }

    private static class InstanceHolder {
        private static final ReportChannelDeviceInfoManager INSTANCE = new ReportChannelDeviceInfoManager();
    }
}
