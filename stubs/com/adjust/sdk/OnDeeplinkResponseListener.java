package com.adjust.sdk;

import android.net.Uri;

/**
 * Stand-in for the Adjust SDK's deferred deep link listener (com.adjust.sdk:adjust-android is not
 * served here); no deep link arrives here (see Adjust).
 */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
