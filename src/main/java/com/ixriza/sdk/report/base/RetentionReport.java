/*
 * Keeps a first-open time and one-shot milestone flags in the "retention" shared preferences, and
 * on each check fires a callback when today is calendar day 2, 3 or 7 after first open.
 * recordSdkVersion must run before reportRetention on a fresh install, since only it writes the
 * first-open time. Without that time the check compares against the 1970 default and reports
 * nothing. Each flag is set only after its callback returns, so a milestone fires once unless the
 * callback throws.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;

public class RetentionReport {

    private static final String prefsName = "retention";
    private static final String firstOpenTimeKey = "first_open_time";
    private static final String logged7DaysActiveKey = "logged_7_days_active";
    private static final String logged2DaysActiveKey = "logged_2_days_active";
    private static final String logged3DaysActiveKey = "logged_3_days_active";
    private static final String sdkVersionKey = "sdk_version";
    private static final String hasRegisteredGuestAccountKey = "HasRegisteredGuestAccount";
    private static final String sdkLoginInfoPrefsName = "SdkLoginInfo";

    /**
     * Computed once when the class loads, in the default time zone at that moment.
     */
    private static final long defaultTimeMillis = RetentionDateUtil.getDefaultTimeMillis();

    static void recordSdkVersion(Context context) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, prefsName, Context.MODE_PRIVATE);
        String lastSdkVersion = sharedPrefUtil.getString(sdkVersionKey);
        String currentSdkVersion = IxriZaCore.getSdkVersion();
        // The first-open time is written only when no SDK version is stored, no guest account is
        // marked as registered in SdkLoginInfo, and no first-open entry exists yet. A user with a
        // registered guest account but no stored version therefore gets no first-open time and no
        // retention events.
        if (TextUtils.isEmpty(lastSdkVersion) && !new SharedPrefUtil(context, sdkLoginInfoPrefsName, Context.MODE_PRIVATE).getBoolean(hasRegisteredGuestAccountKey) && !sharedPrefUtil.contains(firstOpenTimeKey)) {
            sharedPrefUtil.putLong(firstOpenTimeKey, currentTime());
        }
        // The version is written on every call, so after the first run the empty-version condition
        // fails and the first-open time is never rewritten.
        sharedPrefUtil.putString(sdkVersionKey, currentSdkVersion);
    }

    static void reportRetention(Context context, RetentionCallback callback) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, prefsName, Context.MODE_PRIVATE);
        long firstOpenTime = sharedPrefUtil.getLong(firstOpenTimeKey, defaultTimeMillis);

        LogUtil.e("getRetention: " + firstOpenTime);

        int deference = RetentionDateUtil.getRetentionDayGap(firstOpenTime, currentTime());
        LogUtil.e("deference:" + deference);

        // Only the milestone matching today's gap is checked. If the app is not opened on day 3,
        // for example, Day3Active is never sent later.
        if (deference == 7) {
            if (!sharedPrefUtil.getBoolean(logged7DaysActiveKey, false)) {
                // With a null callback nothing is reported and the flag stays false, so a later
                // call that passes a callback can still fire.
                if (null != callback) {
                    callback.report("Day7Active", 7);
                    sharedPrefUtil.putBoolean(logged7DaysActiveKey, true);
                }
            }
        } else if (deference == 3) {
            if (!sharedPrefUtil.getBoolean(logged3DaysActiveKey, false)) {
                if (null != callback) {
                    callback.report("Day3Active", 3);
                    sharedPrefUtil.putBoolean(logged3DaysActiveKey, true);
                }
            }
        } else if (deference == 2) {
            if (!sharedPrefUtil.getBoolean(logged2DaysActiveKey, false)) {
                if (null != callback) {
                    callback.report("Day2Active", 2);
                    sharedPrefUtil.putBoolean(logged2DaysActiveKey, true);
                }
            }
        }
    }

    private static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Implemented by ManagerRetentionCallback; it receives Day2Active, Day3Active or Day7Active
     * together with the matching day number.
     */
    interface RetentionCallback{
        /**
         * @param tag 事件名称
         * @param day 2, 3 或 7
         */
        void report(String tag, int day);
    }
}
