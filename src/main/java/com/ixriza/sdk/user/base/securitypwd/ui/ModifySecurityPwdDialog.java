/*
 * Dialog for changing the security password with fields for the old, new and repeated new
 * password. Copy and paste are turned off on the two new-password fields. Confirm runs modify(),
 * which validates all three values with CheckUtil. On a pass it sends the old and new values to
 * SecurityPwdManager.modifySecurityPwd and dismisses on success; two failure results log separate
 * client events.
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

public class ModifySecurityPwdDialog extends BaseDialog {
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private SendButton confirmButton;

    public static ModifySecurityPwdDialog create(Activity activity) {
        return new ModifySecurityPwdDialog(activity);
    }

    private ModifySecurityPwdDialog(Activity activity){
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_modify_security_pwd;
    }

    /**
     * Public, and also called from the confirm button. It reads the fields set in onCreateDialog,
     * so it needs the dialog to have been created first.
     */
    public void modify() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String rePwd = confirmPwdInput.getText().toString();
        // A result of 1 allows the request. A result of -1 logs client event 1 and -2 logs client
        // event 2; other values do nothing.
        int result = CheckUtil.checkModifySecurityPassword(getContext(), oldPwd, newPwd, rePwd);
        if (result == 1) {
            // Only the old and new passwords are sent, because the repeated entry is used only by
            // the local check.
            SecurityPwdManager.getInstance().modifySecurityPwd(activity, oldPwd, newPwd, new UserApiActionCallback() {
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
                    ModifySecurityPwdDialog.this.dismiss();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(2);
        }
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_modify_security_pwd_title));
        oldPwdInput = findViewById(R.id.old_security_pwd);
        newPwdInput = findViewById(R.id.new_security_pwd);
        // Copy and paste are blocked on both new-password fields but not on the old-password
        // field.
        ViewUtil.disableCopyAndPaste(newPwdInput);
        confirmPwdInput = findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(confirmPwdInput);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
        // Back and outside touches are ignored, so iv_close or a successful change closes the
        // dialog.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
