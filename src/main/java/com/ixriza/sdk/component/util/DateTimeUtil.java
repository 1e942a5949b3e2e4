package com.ixriza.sdk.component.util;

import java.util.TimeZone;

/**
 * Times as the SDK's servers take them.
 */
public class DateTimeUtil {

    /**
     * The current Unix time in whole seconds.
     */
    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
