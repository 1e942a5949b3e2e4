/*
 * Shows ThirdPartyLoginActivity's progress dialog when the call starts and dismisses it on
 * completion; every other callback event keeps the base class behaviour.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class ThirdPartyLoginBindCallback extends UserApiActionCallback{
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginBindCallback(ThirdPartyLoginActivity activity) {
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
