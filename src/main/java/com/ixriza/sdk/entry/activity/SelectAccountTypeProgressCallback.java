/*
 * Ties an account API call to the selection screen's progress dialog: it is shown when the call
 * starts and dismissed when it completes, after the base class's handling runs through super.
 */
package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

class SelectAccountTypeProgressCallback extends UserApiActionCallback {
    final SelectAccountTypeActivity activity;

    SelectAccountTypeProgressCallback(SelectAccountTypeActivity activity) {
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
