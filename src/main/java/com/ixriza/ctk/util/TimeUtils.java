package com.ixriza.ctk.util;

/**
 * The report server counts time in seconds: run.time/sync takes the device's seconds and answers
 * the difference (dtime) to the server's clock in seconds.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The device clock in seconds.
     */
    public static long now() {
        return toServerTime(System.currentTimeMillis());
    }

    /**
     * A device time in milliseconds as the server's unit, seconds.
     */
    public static long toServerTime(long millis) {
        return millis / 1000;
    }
}
