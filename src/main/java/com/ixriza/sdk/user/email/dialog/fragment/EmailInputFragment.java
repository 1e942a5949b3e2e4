/*
 * Lets the user enter an email, checks it locally, and then asks EmailManager whether the address
 * is registered or bound. The answer decides where the dialog goes next. initView chooses the hint
 * text from the host's type. sendRequest drives the send button's busy state through the
 * callback's onStart and onComplete. On success it either shows a toast or calls
 * host.openRegistered or host.openNotRegistered with the entered address.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.CheckEmailCallback;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.EmailDialog;

public class EmailInputFragment extends BaseEmailFragment {

    private EditText emailInput;
    private TextView hintView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_input;
    }

    @Override
    protected void initView(View contentView) {
        emailInput = (EditText) contentView.findViewById(R.id.etEmail);
        hintView = (TextView) contentView.findViewById(R.id.tv_hint);
        // Type 1 shows the registration hint and type 2 the binding hint; any other type keeps the
        // layout's default text.
        int type = host.getType();
        switch (type) {
            case 1: {
                hintView.setText(getString(R.string.sdk_uc_reg_email_hint));
                break;
            }
            case 2: {
                hintView.setText(getString(R.string.sdk_uc_bind_email_input_hint));
                break;
            }
        }
    }

    @Override
    protected void sendRequest() {
        // The soft keyboard is hidden first, even when the address then fails the local check.
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        final String inputEmail = emailInput.getText().toString();
        // When checkEmail returns false, no network request is made.
        if (CheckUtil.checkEmail(getActivity(), inputEmail)) {
            EmailManager.getInstance().checkEmail(getActivity(), inputEmail, new CheckEmailCallback() {
                @Override
                protected void onSuccess(boolean isRegisted, boolean isBinded, boolean needVerify) {
                    // A registered address ends in a toast when the dialog's opType is 1 or when
                    // the address is already bound. Otherwise a logged-in non-guest account gets
                    // the "already used" toast. The dialog moves on to openRegistered only when
                    // there is no logged-in account or it is a guest.
                    if (isRegisted) {
                        if (host instanceof EmailDialog && ((EmailDialog) host).opType == 1) {
                            ToastUtil.showToast(getActivity(), getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG);
                        } else {
                            if (isBinded) {
                                ToastUtil.showToast(getActivity(), getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG);
                            } else {
                                // 未绑定
                                AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                                if (accountInfo != null && !accountInfo.isGuest()) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG);
                                } else {
                                    host.openRegistered(inputEmail);
                                }
                            }
                        }
                    } else {
                        // An unregistered address goes to the not-registered screen, passing the
                        // server's needVerify flag so that screen knows whether to ask for a code.
                        host.openNotRegistered(inputEmail, needVerify);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The button stays busy from onStart until onComplete, covering the whole
                    // request.
                    sendButton.start();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    sendButton.stop();
                }
            });
        }
    }
}
