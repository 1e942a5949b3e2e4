package com.ixriza.sdk.report.base;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.ixriza.sdk.core.config.SDKConfig;

/**
 * Values the report instances share: the push switch and the names of the role-gender retention
 * events.
 */
public class ReportBaseInfoUtils {

    /**
     * Whether the user lets this app show notifications.
     */
    public static boolean isPushOn(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * E.g. gender 1 on day 2 gives "MaleDay2Active", gender 2 on day 7 "FemaleDay7Active". Null for
     * any other gender or day.
     *
     * @param roleGender 1 男, 2 女
     * @param day        2, 3 或 7
     */
    public static String roleGenderRetentionEventName(int roleGender, int day) {
        if (day != 2 && day != 3 && day != 7) {
            return null;
        }
        if (roleGender == 1) {
            return "MaleDay" + day + "Active";
        } else if (roleGender == 2) {
            return "FemaleDay" + day + "Active";
        }
        return null;
    }

    /**
     * The same name, but null when the channel does not send that day's retention (Day2Active,
     * Day3Active or Day7Active off).
     */
    public static String roleGenderRetentionEventName(int roleGender, int day, SDKConfig.EventStatus eventStatus) {
        boolean dayActive = (day == 2 && eventStatus.Day2Active) || (day == 3 && eventStatus.Day3Active)
                || (day == 7 && eventStatus.Day7Active);
        return dayActive ? roleGenderRetentionEventName(roleGender, day) : null;
    }
}
