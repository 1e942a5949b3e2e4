/*
 * Positive-button handler for the Facebook disconnect confirmation shown by UserCenterActivity;
 * confirming only calls FacebookLoginHelper.logout.
 */
package com.ixriza.sdk.entry.activity;

import android.view.View;

import com.ixriza.sdk.entry.login.FacebookLoginHelper;
import com.ixriza.sdk.user.base.widget.TipDialog;

class FacebookLogoutConfirmListener implements TipDialog.OnPositiveButtonClickListener {
    final UserCenterActivity activity;

    FacebookLogoutConfirmListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FacebookLoginHelper.logout();
    }
}
