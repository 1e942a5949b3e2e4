/*
 * Completes a password reset for the email held by the base fragment. The user enters a
 * verification code and a new password twice, and EmailManager sends them. A countdown button
 * limits new code requests: it starts counting as soon as the view is built, and a resend restarts
 * it only after the code request succeeds. sendRequest checks all three fields in one call and
 * finishes the host when the reset succeeds.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.CountDownButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.input.EditTextBinder;

public class ResetPasswordFragment extends BaseEmailFragment {

    private TextView hintView;
    private CountDownButton countDownButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText verifyCodeEdit;
    private CheckBox passwordCheckBox;
    private CheckBox confirmCheckBox;
    private ImageView clearView;
    private ImageView clearConfirmView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_reset_pwd;
    }

    @Override
    protected void initView(View rootView) {
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_code_hint), email));
        passwordEdit = (EditText) rootView.findViewById(R.id.etPwd);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.etPwdConfirm);
        passwordCheckBox = (CheckBox) rootView.findViewById(R.id.cb_pwd);
        // Each password field gets its own visibility checkbox and clear button, so the two fields
        // toggle and clear independently.
        EditTextBinder.bindPasswordVisibility(passwordEdit, passwordCheckBox);
        confirmCheckBox = (CheckBox) rootView.findViewById(R.id.cb_pwd_re);
        EditTextBinder.bindPasswordVisibility(confirmPasswordEdit, confirmCheckBox);
        clearView = (ImageView) rootView.findViewById(R.id.iv_del);
        EditTextBinder.bindClearButton(passwordEdit, clearView);
        clearConfirmView = (ImageView) rootView.findViewById(R.id.iv_del_re);
        EditTextBinder.bindClearButton(confirmPasswordEdit, clearConfirmView);
        verifyCodeEdit = (EditText) rootView.findViewById(R.id.etVCode);

        countDownButton = (CountDownButton) rootView.findViewById(R.id.btnCountDown);
        // The countdown is 60 seconds. format shows whole seconds by integer division, e.g. 42,700
        // ms left shows the resend label followed by "(42)".
        countDownButton.setCountDownSecs(60);
        final String resendText = getString(R.string.sdk_resend_linkbutton);
        countDownButton.setAction(new CountDownButton.Action() {
            @Override
            public CharSequence format(long millisUntilFinished) {
                return resendText + "(" + (millisUntilFinished / 1000) + ")";
            }

            @Override
            public void onFinish() {
                // When counting ends, the counter is dropped and only the resend label remains.
                countDownButton.setText(resendText);
            }
        });
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only requests a code. The countdown restarts in requestVerifyCode's
                // success callback, not here.
                requestVerifyCode();
            }
        });

        // Counting begins at once, before any code has been requested from this screen.
        startCountDown();
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());

        String pwd = passwordEdit.getText().toString();
        String pwdConfirm = confirmPasswordEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();

        // The password, its confirmation and the code all go to CheckUtil.checkVerifyCode, so
        // every check on them happens in that one call. A false result sends nothing.
        if (CheckUtil.checkVerifyCode(getContext(), pwd, pwdConfirm, verifyCode)) {
            // Argument order here is email, code, password, which differs from the order in the
            // check call.
            EmailManager.getInstance().resetEmailPassword(getActivity(), email, verifyCode, pwd, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    sendButton.start();
                }

                @Override
                public void onComplete() {
                    sendButton.stop();
                }

                @Override
                public void onSuccess() {
                    // Success only closes the host; no toast or login follows here.
                    host.finish();
                }
            });
        }
    }

    private void startCountDown() {
        countDownButton.start();
    }

    private void requestVerifyCode() {
        // The "reset_pwd" argument marks the purpose of the code request. Only onSuccess is
        // overridden, after calling super, so this request never changes sendButton.
        EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), email, "reset_pwd", new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                startCountDown();
            }
        });
    }

}
