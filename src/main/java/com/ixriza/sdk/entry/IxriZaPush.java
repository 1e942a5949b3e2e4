package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.push.base.PushManager;

/**
 * Push facade for the game's activity.
 */
public class IxriZaPush {

    /**
     * Hands the intent the activity was (re)started with to the push module, which keeps the
     * payload of a tapped notification until the game is online.
     */
    public static void checkPushMessage(Activity activity, Intent intent) {
        PushManager.getInstance().checkPushMessage(activity, intent);
    }
}
