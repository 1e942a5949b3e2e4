/*
 * Completes registration or binding for an email the server reported as unregistered. The "email"
 * and "need_verify" arguments arrive through the base class. When a code is needed, initView shows
 * the code bar, sets up a 60-second resend countdown and sends the first code at once. sendRequest
 * checks the password pair and, when needed, the code. host.getType() then picks registerAccount
 * for type 1 or bindAccount for any other type, and both finish the activity on success.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.CountDownButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.input.EditTextBinder;

public class NotRegisteredFragment extends BaseEmailFragment {
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText verifyCodeInput;
    private CheckBox passwordToggle;
    private CheckBox confirmPasswordToggle;
    private ImageView passwordClearButton;
    private ImageView confirmClearButton;

    private RelativeLayout verifyCodeBar;
    private CountDownButton countDownButton;

    private TextView hintView;
    /**
     * Read from "need_verify" in parseArguments, which runs before initView; a missing key gives
     * false.
     */
    private boolean needVerify;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_not_registered;
    }

    @Override
    protected void initView(View contentView) {
        hintView = (TextView) contentView.findViewById(R.id.tv_hint);
        passwordInput = (EditText) contentView.findViewById(R.id.etPwd);
        confirmPasswordInput = (EditText) contentView.findViewById(R.id.etPwdConfirm);
        passwordToggle = (CheckBox) contentView.findViewById(R.id.cb_pwd);
        EditTextBinder.bindPasswordVisibility(passwordInput, passwordToggle);
        passwordClearButton = (ImageView) contentView.findViewById(R.id.iv_del);
        EditTextBinder.bindClearButton(passwordInput, passwordClearButton);
        confirmPasswordToggle = (CheckBox) contentView.findViewById(R.id.cb_pwd_re);
        EditTextBinder.bindPasswordVisibility(confirmPasswordInput, confirmPasswordToggle);
        confirmClearButton = (ImageView) contentView.findViewById(R.id.iv_del_re);
        EditTextBinder.bindClearButton(confirmPasswordInput, confirmClearButton);
        // verifyCodeInput and countDownButton are assigned only in this branch and stay null
        // otherwise, so only code guarded by needVerify may use them.
        if (needVerify) {
            hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_code_hint), email));
            verifyCodeBar = (RelativeLayout) contentView.findViewById(R.id.rlVCodeBar);
            verifyCodeBar.setVisibility(View.VISIBLE);
            verifyCodeInput = (EditText) contentView.findViewById(R.id.etVCode);
            countDownButton = (CountDownButton) contentView.findViewById(R.id.btnCountDown);
            final String resendText = getString(R.string.sdk_resend_linkbutton);
            // The label shows the resend text plus whole seconds left, rounded down by integer
            // division; for example, 42700 ms remaining gives "(42)".
            countDownButton.setCountDownSecs(60);
            countDownButton.setAction(new CountDownButton.Action() {
                @Override
                public CharSequence format(long millisInFuture) {
                    return resendText + "(" + (millisInFuture / 1000) + ")";
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the label returns to the plain resend text.
                    countDownButton.setText(resendText);
                }
            });
            countDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendVerifyCode();
                }
            });
            // The first code is sent as soon as the view is built, without a tap.
            sendVerifyCode();
        } else {
            hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_set_pwd_hint), email));
        }
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // 是否需要验证码
        needVerify = bundle.getBoolean("need_verify");
    }

    @Override
    protected void sendRequest() {
        // 关闭输入法
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        final String password = passwordInput.getText().toString();
        final String confirmPassword = confirmPasswordInput.getText().toString();

        if (CheckUtil.checkPassword(getContext(), password)
                && CheckUtil.checkRePassword(getContext(), confirmPassword)
                && CheckUtil.isPasswordEquals(getContext(), password, confirmPassword)) {
            if (needVerify) {
                final String verifyCode = verifyCodeInput.getText().toString();
                // checkSecurityPwdVerifyCode returns an int, and only the value 1 lets the request
                // go ahead.
                if (CheckUtil.checkSecurityPwdVerifyCode(getContext(), verifyCode) == 1) {
                    // Type 1 registers; every other type binds.
                    if (host.getType() == 1) {
                        registerAccount(password, verifyCode);
                    } else {
                        bindAccount(password, verifyCode);
                    }
                }

            } else {
                if (host.getType() == 1) {
                    // Without verification, an empty code is passed.
                    registerAccount(password, "");
                } else {
                    bindAccount(password, "");
                }
            }
        }

    }

    // 开始倒计时
    private void startCountDown() {
        // Called only after a successful send, so a failed send starts no countdown.
        countDownButton.start();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The "passport_bind" purpose is used for both registration and binding. The callback has
        // no onStart or onComplete, so the send button's busy state does not change.
        EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), email, "passport_bind", new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                //开始倒计时
                startCountDown();
            }
        });
    }

    /**
     * Email注册接口
     */
    private void registerAccount(String password, String verifyCode) {
        EmailManager.getInstance().registerWithEmail(getActivity(), email, password, verifyCode, new UserApiActionCallback() {

            @Override
            public void onStart() {
                super.onStart();
                sendButton.start();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                sendButton.stop();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Registration success finishes the activity directly rather than going through
                // host.
                getActivity().finish();
            }
        });
    }

    /**
     * Email绑定接口
     */
    private void bindAccount(String password, String verifyCode) {
        EmailManager.getInstance().bindWithEmail(getActivity(), email, password, verifyCode, new UserApiActionCallback() {
            @Override
            public void onStart() {
                super.onStart();
                sendButton.start();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                sendButton.stop();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // 绑定成功且关闭窗口
                ToastUtil.showToastShort(getActivity().getApplicationContext(),
                        StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_suc), email));
                getActivity().finish();
            }
        });
    }
}
