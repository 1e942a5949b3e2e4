package com.adjust.sdk.oaid;

import android.content.Context;

/**
 * Stand-in for Adjust's OAID plugin (com.adjust.sdk:adjust-android-oaid is not served here). The
 * OAID comes from Chinese device makers' services, which are absent: there is nothing to read.
 */
public class AdjustOaid {

    public static void readOaid(Context context) {
    }
}
