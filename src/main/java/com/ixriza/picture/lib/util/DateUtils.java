package com.ixriza.picture.lib.util;

import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** A duration in milliseconds as minutes and seconds, e.g. 75000 gives "01:15". */
    public static String formatDurationTime(long durationMs) {
        long seconds = durationMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
