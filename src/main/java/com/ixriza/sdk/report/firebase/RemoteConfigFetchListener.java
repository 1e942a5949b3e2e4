/*
 * Handles completion of the Remote Config fetch started by FirebaseReportInstance.initialize. It
 * logs each prediction key whose value is true as an analytics event with an empty Bundle.
 */
package com.ixriza.sdk.report.firebase;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ixriza.sdk.component.util.LogUtil;

class RemoteConfigFetchListener implements OnCompleteListener<Boolean> {

    final FirebaseReportInstance owner;

    RemoteConfigFetchListener(FirebaseReportInstance owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        if (task.isSuccessful()) {
            LogUtil.d("remote config fetch succeed");
        } else {
            LogUtil.d("remote config fetch failed");
        }

        // Runs on success and failure alike, so after a failed fetch the flags come from whatever
        // values are already active or the defaults.
        for (String predictionEvent : owner.predictionEvents) {
            if (owner.remoteConfig.getBoolean(predictionEvent)) {
                owner.analytics.logEvent(predictionEvent, new Bundle());
                LogUtil.d(predictionEvent + " is true");
            } else {
                LogUtil.d(predictionEvent + " is false");
            }
        }
    }
}
