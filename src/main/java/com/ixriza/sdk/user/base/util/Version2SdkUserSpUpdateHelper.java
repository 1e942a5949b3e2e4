/*
 * Copies user data written by the 2.0 SDK into the preference files the current code reads, once
 * per install. check runs only while the v2 file UserCache exists and the Finish2To3UserSpUpdate
 * file does not. It copies the last account, the guest-report state, the user list and every
 * email-keyed entry, and it never overwrites a key the target already holds. It then writes the
 * marker.
 */
package com.ixriza.sdk.user.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Map;

public class Version2SdkUserSpUpdateHelper {
    public static final String SP_NAME_V2 = "UserCache";

    private static final String FINISH_SP_NAME = "Finish2To3UserSpUpdate";
    private static final String UPDATED_KEY = "updated";

    private static String LAST_LOGINED_ACCOUNT_KEY = "LastLoginedAccount";
    private static String REPORT_GUEST_ID_KEY = "ReportGuestId";
    private static String USER_LIST_KEY = "UserList";

    private static final String SDK_EMAIL_SP_NAME = "SdkEmail";
    private static final String USER_LIST_PREF_KEY = "UserList";

    /**
     * The gate in check only tests that this file exists, so the stored value itself is never read
     * back.
     */
    private static void markUpdateFinished(Context context) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, FINISH_SP_NAME);
        sharedPrefUtil.putBoolean(UPDATED_KEY, true);
    }

    public static void check(Context context) {
        if (SharedPrefUtil.isSharedPreferencesFileExist(context, SP_NAME_V2) && !SharedPrefUtil.isSharedPreferencesFileExist(context, FINISH_SP_NAME)) {
            try {
                SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, SP_NAME_V2);
                Map<String, ?> fromSpMap = sharedPrefUtil.getAll();
                // A null or empty v2 map still writes the marker, so the copy is not attempted
                // again.
                if (fromSpMap == null || fromSpMap.isEmpty()) {
                    markUpdateFinished(context);
                    return;
                }
                SharedPrefUtil accountSp = new SharedPrefUtil(context, "SdkAccount");
                if (!accountSp.contains("AccountInfo") && fromSpMap.containsKey(LAST_LOGINED_ACCOUNT_KEY) && fromSpMap.get(LAST_LOGINED_ACCOUNT_KEY) != null) {
                    // The cast assumes the v2 value is a String; any other type throws into the
                    // catch below.
                    accountSp.putString("AccountInfo", (String) fromSpMap.get(LAST_LOGINED_ACCOUNT_KEY));
                }
                SharedPrefUtil loginInfoSp = new SharedPrefUtil(context, "SdkLoginInfo");
                if (!loginInfoSp.contains("HasRegisteredGuestAccount") && fromSpMap.containsKey(REPORT_GUEST_ID_KEY) && fromSpMap.get(REPORT_GUEST_ID_KEY) != null) {
                    // The 2.0 SDK kept the reported guest id here: a stored id means the register was reported
                    loginInfoSp.putBoolean("HasRegisteredGuestAccount", !TextUtils.isEmpty(String.valueOf(fromSpMap.get(REPORT_GUEST_ID_KEY))));
                }
                SharedPrefUtil emailSp = new SharedPrefUtil(context, SDK_EMAIL_SP_NAME);
                if (!emailSp.contains(USER_LIST_PREF_KEY) && fromSpMap.containsKey(USER_LIST_KEY) && fromSpMap.get(USER_LIST_KEY) != null) {
                    emailSp.putString(USER_LIST_PREF_KEY, (String) fromSpMap.get(USER_LIST_KEY));
                }
                // Entries keyed by an email address are copied over as they are
                for (Map.Entry<String, ?> entry : fromSpMap.entrySet()) {
                    String key = entry.getKey();
                    // Keys without '@', such as UserList, are skipped here; the list was already
                    // moved under its own key above.
                    if (!emailSp.contains(key) && key.contains("@") && entry.getValue() != null) {
                        emailSp.putString(key, (String) entry.getValue());
                    }
                }
                markUpdateFinished(context);
            } catch (Exception e) {
                e.printStackTrace();
                markUpdateFinished(context);
            }
        }
    }

}
