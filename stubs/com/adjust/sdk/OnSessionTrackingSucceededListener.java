package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's session listener (com.adjust.sdk:adjust-android is not served
 * here); no session succeeds here (see Adjust).
 */
public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
