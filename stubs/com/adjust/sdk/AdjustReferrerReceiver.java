package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Adjust SDK's install-referrer receiver (com.adjust.sdk:adjust-android is not
 * served here): the referrer is logged (tag "Adjust") and dropped, as there is no Adjust server.
 */
public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Adjust", "Referrer " + intent.getStringExtra("referrer") + " dropped: no Adjust server");
    }
}
