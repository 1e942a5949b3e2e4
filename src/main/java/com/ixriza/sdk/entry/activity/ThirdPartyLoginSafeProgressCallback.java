/*
 * Does the same progress-dialog pairing for ThirdPartyLoginActivity, except that each step first
 * checks the activity's progressDialogHelper for null. When there is none it skips showing or
 * dismissing instead of dereferencing it.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class ThirdPartyLoginSafeProgressCallback extends UserApiActionCallback {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginSafeProgressCallback(ThirdPartyLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity.progressDialogHelper != null) {
            activity.progressDialogHelper.show(activity);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (activity.progressDialogHelper != null) {
            activity.progressDialogHelper.dismiss();
        }
    }
}
