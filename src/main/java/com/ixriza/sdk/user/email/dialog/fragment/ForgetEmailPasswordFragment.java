/*
 * Requests a password-reset code for an email. The field is prefilled from the "email" argument,
 * and sendRequest checks the address and asks EmailManager to send a code with the "reset_pwd"
 * purpose. On success a tip dialog confirms the send, and pressing its OK button hands the address
 * to host.openResetPwd.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class ForgetEmailPasswordFragment extends BaseEmailFragment {

    private EditText emailInput;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_password_forget;
    }

    @Override
    protected void initView(View contentView) {
        emailInput = (EditText) contentView.findViewById(R.id.etEmail);
        // The field stays empty when no email argument was passed.
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        final String inputEmail = emailInput.getText().toString();
        // When the local check fails, no code is requested.
        if (CheckUtil.checkEmail(getContext(), inputEmail)) {
            EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), inputEmail, "reset_pwd", new UserApiActionCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    // The send button stays busy from onStart until onComplete.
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
                    // Moving to the reset screen waits for the OK button, and
                    // setCanceledOnTouchOutside(false) keeps an outside touch from closing the
                    // dialog without moving on.
                    new TipDialog.Builder(getActivity()).setMessage(R.string.sdk_verification_code_has_been_sent_message)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                @Override
                                public void onClick(View view) {
                                    host.openResetPwd(inputEmail);
                                }
                            }).show();
                }
            });
        }
    }
}
