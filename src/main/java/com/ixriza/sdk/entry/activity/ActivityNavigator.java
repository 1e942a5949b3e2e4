/*
 * Starts the SDK's account screens through explicit intents. Each target activity receives its
 * extras under the key constants declared here.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {
    public static final String EXTRA_SELECT_ACCOUNT_TYPE = "select_account_type_key";
    public static final String EXTRA_SKIP_FROM_LOGIN = "skip_from_login";

    public static void startUserCenter(Activity context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    public static void startThirdPartyLogin(Context context, boolean skipFromLogin) {
        Intent i = new Intent(context, ThirdPartyLoginActivity.class);
        // The caller may pass a non-Activity context, and Android refuses to start an activity
        // from one unless it is in a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_SKIP_FROM_LOGIN, skipFromLogin);
        context.startActivity(i);
    }

    public static void startSelectAccountType(Activity context, int type) {
        Intent intent = new Intent(context, SelectAccountTypeActivity.class);
        intent.putExtra(EXTRA_SELECT_ACCOUNT_TYPE, type);
        context.startActivity(intent);
    }
}
