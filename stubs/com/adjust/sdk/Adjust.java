package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Adjust SDK's entry (com.adjust.sdk:adjust-android is not served here), with only
 * the members the SDK calls. The Adjust servers are absent: no session is ever tracked, so there is
 * no adid and the session listener is never called; events and the push token are accepted, logged
 * (tag "Adjust") and dropped.
 */
public class Adjust {

    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate: app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.v("Adjust", "onResume");
    }

    public static void onPause() {
        Log.v("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "Adjust not initialized correctly");
            return;
        }
        Log.i("Adjust", "Event " + event.eventToken + " (revenue " + event.revenue + " " + event.currency
                + ", callback parameters " + event.callbackParameters + ") dropped: no Adjust server");
    }

    /**
     * The adid Adjust's server gives the first tracked session; there is none here.
     */
    public static String getAdid() {
        return null;
    }

    public static void setPushToken(String token, Context context) {
        Log.i("Adjust", "Push token " + token + " dropped: no Adjust server");
    }
}
