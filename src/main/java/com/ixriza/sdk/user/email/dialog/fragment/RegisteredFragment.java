/*
 * Asks for the password of the email held by the base fragment and sends it either as a login or
 * as a bind, depending on the host's type. initView puts the email into the hint and wires the
 * password field's visibility toggle and clear button. The forgot-password link hands the email to
 * the reset dialog. sendRequest checks the password and picks the call, and the shared callback
 * drives the send button and finishes the activity on success.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.input.EditTextBinder;

public class RegisteredFragment extends BaseEmailFragment {

    private TextView hintView;
    private EditText passwordEdit;
    private CheckBox passwordCheckBox;
    private ImageView clearView;
    private TextView forgotPasswordView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_registered;
    }

    @Override
    protected void initView(View rootView) {
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_hint), email));

        passwordEdit = (EditText) rootView.findViewById(R.id.etPwd);
        passwordCheckBox = (CheckBox) rootView.findViewById(R.id.cb_pwd);
        EditTextBinder.bindPasswordVisibility(passwordEdit, passwordCheckBox);

        clearView = (ImageView) rootView.findViewById(R.id.iv_del);
        EditTextBinder.bindClearButton(passwordEdit, clearView);

        forgotPasswordView = (TextView) rootView.findViewById(R.id.tvForgetPassword);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the reset dialog opens. The host is finished
                // afterwards, so the reset flow continues with the same email.
                AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());

                EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
                host.finish();
            }
        });
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());

        String pwd = passwordEdit.getText().toString();
        // If CheckUtil rejects the password, nothing is sent and the send button stays idle.
        if (!CheckUtil.checkPassword(getActivity(), pwd)) {
            return;
        }

        //绑定和登录
        if (host.getType() == 3) {
            // Type 3 logs in with the email and password. Every other type binds them, passing an
            // empty string as the extra argument.
            EmailManager.getInstance().loginWithEmail(getActivity(), email, pwd, callback);
        } else {
            EmailManager.getInstance().bindWithEmail(getActivity(), email, pwd, "", callback);
        }
    }

    /**
     * Shared by both branches of sendRequest: onStart and onComplete bracket the request with the
     * send button's busy state.
     */
    private UserApiActionCallback callback = new UserApiActionCallback() {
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
            // Only type 2 shows the success toast naming the email. The toast uses the application
            // context because the activity is finished on the next line, and that happens for
            // every type.
            if (host.getType() == 2) {
                ToastUtil.showToastShort(getActivity().getApplicationContext(), StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_suc), email));
            }
            getActivity().finish();
        }
    };

}
