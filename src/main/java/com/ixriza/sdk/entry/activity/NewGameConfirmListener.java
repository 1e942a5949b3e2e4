/*
 * Positive-button handler for the guest warning before starting a new game; confirming opens the
 * account-type screen with type 2, as the direct path does.
 */
package com.ixriza.sdk.entry.activity;

import android.view.View;

import com.ixriza.sdk.user.base.widget.TipDialog;

class NewGameConfirmListener implements TipDialog.OnPositiveButtonClickListener {
    final UserCenterActivity activity;

    NewGameConfirmListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.startSelectAccountType(activity, 2);
    }
}
