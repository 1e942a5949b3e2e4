/*
 * Dialog for setting a first security password: the user types it twice, and copy and paste are
 * turned off on both fields. Confirm hides the keyboard and validates the pair with
 * CheckUtil.checkSetSecurityPassword. On a pass it sends the password to
 * SecurityPwdManager.setSecurityPwd and dismisses on success, and the two known failure results
 * log separate client events.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class SetSecurityPwdDialog extends BaseDialog {
    private EditText securityPwdInput;
    private EditText confirmPwdInput;
    private SendButton confirmButton;

    public static SetSecurityPwdDialog create(Activity activity) {
        return new SetSecurityPwdDialog(activity);
    }

    private SetSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_set_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_set_security_pwd_title));
        securityPwdInput = findViewById(R.id.security_pwd);
        // Copy and paste are blocked on both fields, so the repeated entry has to be typed.
        ViewUtil.disableCopyAndPaste(securityPwdInput);
        confirmPwdInput = findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(confirmPwdInput);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Back and outside touches are ignored; iv_close is the only manual way out.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Hides the soft keyboard first, then validates both entries before any request is made.
     */
    private void submit() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String securityPwd = securityPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();
        // A result of 1 starts the request. A result of -1 logs client event 1 and -2 logs event 2
        // through logSecurityCodeSetByClient, and other results do nothing.
        int result = CheckUtil.checkSetSecurityPassword(getContext(), securityPwd, confirmPwd);
        if (result == 1) {
            // Only the first entry is sent, since the confirmation is used only by the local
            // check. The button shows busy from onStart until onComplete, and only onSuccess
            // closes the dialog.
            SecurityPwdManager.getInstance().setSecurityPwd(activity, securityPwd, new UserApiActionCallback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    SetSecurityPwdDialog.this.dismiss();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(2);
        }
    }
}
