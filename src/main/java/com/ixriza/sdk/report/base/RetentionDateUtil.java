/*
 * Works out which retention milestone, day 2, 3 or 7, separates two millisecond timestamps by
 * comparing their local calendar dates. It also supplies a far-past fallback time for when no
 * first-open time is stored.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.Calendar;
import java.util.Date;

public class RetentionDateUtil {

    /**
     * Retention 统计避免因为日期时间不同而受影响，规定：以0时0分0秒为划分标准
     */
    public static int getRetentionDayGap(long oldTime, long currentTime) {
        // A first time later than now, for example after the device clock is moved back, gives 0.
        if (oldTime > currentTime) {
            return 0;
        }
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(new Date(oldTime));
        oldCalendar.set(Calendar.HOUR_OF_DAY, 0);
        oldCalendar.set(Calendar.MINUTE, 0);
        oldCalendar.set(Calendar.SECOND, 0);
        oldCalendar.set(Calendar.MILLISECOND, 0);
        long oldCalendarTimeMillis = oldCalendar.getTimeInMillis();

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(currentTime));
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        long currentCalendarTimeMillis = currentCalendar.getTimeInMillis();

        // Both times are first cut to local midnight, then their zone and DST offsets are added,
        // so the gap counts local calendar days. Across a DST start, midnight to midnight is 23
        // real hours, and the extra offset restores a whole 86400000 ms day.
        long diff =  (currentCalendarTimeMillis + currentCalendar.get(Calendar.ZONE_OFFSET) + currentCalendar.get(Calendar.DST_OFFSET))
                - (oldCalendarTimeMillis + oldCalendar.get(Calendar.ZONE_OFFSET) + oldCalendar.get(Calendar.DST_OFFSET));
        LogUtil.e("diff:" + diff);
        // One calendar day returns 2, two days return 3, six days return 7, and any other gap
        // returns 0. A first open at 23:50 and a check at 00:10 the next day give diff 86400000
        // and return 2, though only 20 minutes passed.
        if (diff >= 86400000L * 6L && diff < 86400000L * 7L) {
            return 7;
        } else if (diff >= 86400000L && diff < 86400000L * 2) {
            return 2;
        } else if (diff >= 86400000L * 2 && diff < 86400000L * 3) {
            return 3;
        }
        return 0;
    }

    /**
     * Calendar months are zero-based, so the month set here is the second of the year. The result
     * is a local midnight early in 1970, whose gap to the present never falls in the 1, 2 or 6 day
     * ranges, so a missing first-open time yields no milestone.
     */
    public static long getDefaultTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long millis = calendar.getTimeInMillis();
        LogUtil.e("getDefaultTimeMills: " + millis);
        return millis;
    }
}
