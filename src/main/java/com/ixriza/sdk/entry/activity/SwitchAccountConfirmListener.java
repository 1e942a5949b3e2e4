/*
 * Positive-button handler for the guest warning before switching account; confirming opens the
 * account-type screen with type 1, as the direct switch path does.
 */
package com.ixriza.sdk.entry.activity;

import android.view.View;

import com.ixriza.sdk.user.base.widget.TipDialog;

class SwitchAccountConfirmListener implements TipDialog.OnPositiveButtonClickListener {
    final UserCenterActivity activity;

    SwitchAccountConfirmListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.startSelectAccountType(activity, 1);
    }
}
