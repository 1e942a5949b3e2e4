package com.ixriza.sdk.report.base;

/**
 * The device id an attribution partner gave this install, sent as partner_deviceid.
 */
public interface IReportChannelDeviceInfoInstance {

    String getAdid();
}
