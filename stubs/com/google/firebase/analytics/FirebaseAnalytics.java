package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served here), with
 * only the members the SDK calls. The Analytics service is absent: each event is accepted, written
 * to the log as the library's verbose logging does (tag "FA") and dropped.
 */
public final class FirebaseAnalytics {

    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: origin=app,name=" + name + ",params=" + params);
    }

    /**
     * The library's event names.
     */
    public static class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    /**
     * The library's parameter names.
     */
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String LEVEL = "level";
        public static final String VALUE = "value";
    }
}
