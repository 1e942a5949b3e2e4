/*
 * Ties a call to ThirdPartyLoginActivity's progress dialog, showing it on start and dismissing it
 * on complete, after the base class handling in both.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class ThirdPartyLoginUnbindCallback  extends UserApiActionCallback {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginUnbindCallback(ThirdPartyLoginActivity activity) {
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
