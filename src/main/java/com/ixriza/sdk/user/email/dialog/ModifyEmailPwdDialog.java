/*
 * Dialog for changing the password of the signed-in email account. The done button runs modify,
 * which hides the keyboard and checks the current, new and confirmation fields locally. Only after
 * that check does it ask EmailManager to change the password, and the callback drives the button's
 * busy state and closes the dialog on success. The dialog can't be cancelled. It closes through
 * the close icon, a successful change, or the forgot-password link, which hands over to the reset
 * dialog for the account's stored email.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class ModifyEmailPwdDialog extends BaseDialog {

    private EditText passwordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private SendButton doneButton;
    private TextView forgotPasswordView;

    /**
     * Private, so instances come only from create.
     */
    private ModifyEmailPwdDialog(Activity activity) {
        super(activity);
    }

    public static ModifyEmailPwdDialog create(Activity activity) {
        return new ModifyEmailPwdDialog(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_change_password ;
    }

    /**
     * Only the current and new passwords are sent; the confirmation is used only by the local
     * check.
     */
    public void modify() {
        // 隐藏输入法
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }

        final String password = passwordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        final String confirmPassword = confirmPasswordInput.getText().toString();

        // A failed check returns before any request starts, so the button never enters its busy
        // state.
        if (!CheckUtil.checkPassword(getContext(), password, newPassword, confirmPassword)) {
            return;
        }
        // onStart and onComplete bracket the request, switching the button into and out of its
        // busy state, and onSuccess closes the dialog.
        EmailManager.getInstance().modifyEmailPassword(activity, password, newPassword, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                doneButton.start();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                doneButton.stop();
            }
        });

    }
    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        passwordInput = findViewById(R.id.etPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);
        // 禁用复制粘贴
        ViewUtil.disableCopyAndPaste(newPasswordInput);

        confirmPasswordInput = findViewById(R.id.etReNewPassword);
        // 禁用复制粘贴
        ViewUtil.disableCopyAndPaste(confirmPasswordInput);

        doneButton = findViewById(R.id.btnDone);
        TextView titleView = findViewById(R.id.ivTitle);
        forgotPasswordView = findViewById(R.id.forgot_pwd_tv);
        // setFlags replaces the paint's existing flags, so anti-aliasing is set again here next to
        // the underline.
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        titleView.setText(activity.getString(R.string.sdk_change_password_title));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modify();
            }
        });
        // The back key and touches outside no longer close the dialog, so only the paths wired
        // below dismiss it.
        setCancelable(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the owner activity rather than the activity field, and the email held by
                // AccountManager rather than any typed text; this dialog is dismissed right after
                // the reset dialog is requested.
                EmailManager.getInstance().showResetPwdDialog(ModifyEmailPwdDialog.this.getOwnerActivity(),
                        AccountManager.getInstance().getEmail());
                dismiss();
            }
        });

    }
}
