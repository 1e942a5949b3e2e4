/*
 * Shows ThirdPartyLoginActivity's progress dialog while a call runs and dismisses it on
 * completion; all other events fall through to UserApiActionCallback.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class ThirdPartyLoginProgressCallback extends UserApiActionCallback {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginProgressCallback(ThirdPartyLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.progressDialogHelper.show(activity);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        activity.progressDialogHelper.dismiss();
    }
}
