/*
 * Pairs a call's lifecycle with ThirdPartyLoginActivity's progress dialog: shown on start and
 * dismissed on complete, with super called first in both steps.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class ThirdPartyLoginLogoutCallback  extends UserApiActionCallback {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginLogoutCallback(ThirdPartyLoginActivity activity) {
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
