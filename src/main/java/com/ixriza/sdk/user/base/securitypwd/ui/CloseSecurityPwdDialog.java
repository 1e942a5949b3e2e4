/*
 * Dialog for closing the security password by typing the current one, with two other routes. One
 * link opens CloseSecurityPwdByEmailDialog, and the other opens the security code feedback through
 * SocialProvider; both dismiss this dialog. The email link is shown only when the logged-in
 * account has a non-empty email. Confirm validates the input and sends it to
 * SecurityPwdManager.closeSecurityPwd.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class CloseSecurityPwdDialog extends BaseDialog {
    private EditText securityPwdInput;
    private TextView emailOption;
    private TextView serviceOption;
    private SendButton confirmButton;

    public static CloseSecurityPwdDialog create(Activity activity) {
        return new CloseSecurityPwdDialog(activity);
    }

    private CloseSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_close_security_pwd_title));
        // Back and outside touches are ignored; only iv_close, the links or a successful close
        // dismiss the dialog.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        securityPwdInput = findViewById(R.id.security_pwd);
        emailOption = findViewById(R.id.close_security_pwd_by_email);
        // Underline and anti-aliasing make the text options look like links, and setFlags replaces
        // any other paint flags.
        emailOption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        serviceOption = findViewById(R.id.close_security_pwd_by_service);
        serviceOption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = findViewById(R.id.confirm_btn);
        emailOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this one is dismissed.
                CloseSecurityPwdByEmailDialog.create(activity).show();
                dismiss();
            }
        });
        serviceOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the password flow for the feedback screen and closes this dialog.
                SocialProvider.openSecurityCodeFeedback(activity);
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClose();
            }
        });
        // A null account leaves the email empty. TextUtils.isEmpty treats a null email the same
        // way, so the email route is hidden in all three cases.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        String email = "";
        if (accountInfo != null) {
            email = accountInfo.getEmail();
        }
        if (TextUtils.isEmpty(email)) {
            emailOption.setVisibility(View.GONE);
        } else {
            emailOption.setVisibility(View.VISIBLE);
        }
    }

    private void submitClose() {
        // Hides the keyboard before checking the input.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String securityPwd = securityPwdInput.getText().toString();
        // A result of 1 means the password passed local checks. A result of -1 only logs client
        // event 1 through logSecurityCodeCloseByClient, and other values send nothing.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), securityPwd);
        if (result == 1) {
            // Ties the confirm button's busy state to the request between onStart and onComplete,
            // and dismisses only on success, so a failure keeps the dialog open with the input
            // kept.
            SecurityPwdManager.getInstance().closeSecurityPwd(activity, securityPwd, new UserApiActionCallback() {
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
                    CloseSecurityPwdDialog.this.dismiss();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(1);
        }
    }

}
