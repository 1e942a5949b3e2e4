/*
 * Dialog that asks for the current security password and checks it with the server. Confirm hides
 * the keyboard, validates the input with CheckUtil.checkVerifySecurityPassword and, on a pass,
 * calls SecurityPwdManager.verifySecurityPwd, dismissing on success. A link logs a click event and
 * switches to CloseSecurityPwdDialog for users who want to turn the password off instead.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class VerifySecurityPwdDialog extends BaseDialog {
    private EditText securityPwdInput;
    private TextView closeLink;
    private SendButton confirmButton;

    public static VerifySecurityPwdDialog create(Activity activity) {
        return new VerifySecurityPwdDialog(activity);
    }

    private VerifySecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_verify_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_verify_security_pwd_title));
        securityPwdInput = findViewById(R.id.security_pwd);
        closeLink = findViewById(R.id.close_security_pwd);
        // setFlags replaces the paint flags, leaving underline and anti-aliasing so the text looks
        // like a link.
        closeLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        closeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged with the "securitycodeVerify" and "close" labels before the
                // dialogs are switched.
                UserEventReportManager.getInstance().logSecurityCodeClick("securitycodeVerify", "close");
                // The close dialog is shown before this one is dismissed.
                CloseSecurityPwdDialog.create(activity).show();
                dismiss();
            }
        });
        // Back and outside touches are ignored; iv_close, the close link or a successful check
        // closes the dialog.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submit() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String securityPwd = securityPwdInput.getText().toString();
        // Uses the same check as CloseSecurityPwdDialog. A result of 1 sends the request, -1 logs
        // client event 1, and other results do nothing.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), securityPwd);
        if (result == 1) {
            // The button shows busy between onStart and onComplete. onSuccess dismisses, and a
            // failed check keeps the dialog open for another try.
            SecurityPwdManager.getInstance().verifySecurityPwd(activity, securityPwd, new UserApiActionCallback() {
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
                    VerifySecurityPwdDialog.this.dismiss();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(1);
        }
    }
}
