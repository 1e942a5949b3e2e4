package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * Shows progress during the guest's account sync before a bind. On failure the screen shows the
 * names of the account it already had and refreshes the security password hint.
 */
class SelectAccountTypeBindCallback extends UserApiActionCallback {
    final SelectAccountTypeActivity activity;
    final AccountInfo accountInfo;

    SelectAccountTypeBindCallback(SelectAccountTypeActivity activity, AccountInfo accountInfo) {
        this.activity = activity;
        this.accountInfo = accountInfo;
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

    @Override
    public void onFailed() {
        super.onFailed();
        activity.bindAccountNames(accountInfo);
        activity.refreshSecurityPwdHint();
    }
}
