package com.ixriza.sdk.entry.activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * Shows progress during a bind call. On failure it passes the attempted account back and refreshes
 * the security password hint.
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
        activity.onBindFailed(accountInfo);
        activity.refreshSecurityPwdHint();
    }
}
