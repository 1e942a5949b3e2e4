/*
 * Clickable text span used on the account-type selection screen. A tap first reports a security
 * code "open" click under the "bindAccount" source, then shows the dialog for setting a security
 * password.
 */
package com.ixriza.sdk.entry.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

class SecurityPwdClickableSpan extends ClickableSpan {
    final SelectAccountTypeActivity activity;

    SecurityPwdClickableSpan(SelectAccountTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        UserEventReportManager.getInstance().logSecurityCodeClick("bindAccount", "open");
        SecurityPwdManager.getInstance().showSetSecurityPwdDialog(activity);
    }
}
