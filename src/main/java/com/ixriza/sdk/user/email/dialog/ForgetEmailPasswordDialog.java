/*
 * Dialog that requests a password-reset verification code for an email and then hands off to the
 * reset dialog. dialogType records which flow opened it and decides two things: whether the dialog
 * can be cancelled, and which dialog the user returns to. That is LoginEmailDialog for TYPE_LOGIN
 * and SwitchEmailDialog for any other value. After the code is sent, a TipDialog appears and this
 * dialog dismisses at once. The TipDialog's OK button opens ResetEmailPasswordDialog with the same
 * email and dialogType.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class ForgetEmailPasswordDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Flow identifiers passed to create and forwarded to ResetEmailPasswordDialog. Any value other
     * than TYPE_LOGIN behaves like TYPE_SWITCH here.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_SWITCH = 2;
    private int dialogType;

    private EditText emailEditText;
    private SendButton sendButton;
    private TextView loginTextView;

    public static ForgetEmailPasswordDialog create(Activity context, int type) {
        return new ForgetEmailPasswordDialog(context, type);
    }

    private ForgetEmailPasswordDialog(Activity context, int type) {
        super(context);
        dialogType = type;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_reset_password_forget;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // From the login flow the dialog is not cancelable, so the base back handling does nothing
        // and onBackPressed below still routes back to the login dialog.
        if (dialogType == TYPE_LOGIN) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        emailEditText = (EditText) findViewById(R.id.etEmail);
        sendButton = (SendButton) findViewById(R.id.btnSend);
        loginTextView = (TextView) findViewById(R.id.tvLogin);
        // Underlines the login link and keeps anti-aliasing. setFlags replaces whatever flags the
        // paint had before.
        loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        TextView titleTextView = (TextView) findViewById(R.id.ivTitle);
        titleTextView.setText(activity.getString(R.string.sdk_reset_password_title));

        sendButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
            // Declared final so the TipDialog listener can pass this same email to the reset
            // dialog.
            final String email = emailEditText.getText().toString();
            if (CheckUtil.checkEmail(getContext(), email)) {
                // Requests a code of type CODE_TYPE_RESET. The SendButton runs from onStart until
                // onComplete.
                EmailManager.getInstance().sendVerifyCodeToEmailV5(activity, email, EmailManager.CODE_TYPE_RESET, new UserApiActionCallback() {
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
                        // The tip is built on the activity and shown before this dialog dismisses.
                        // ResetEmailPasswordDialog opens only when the tip's OK button is tapped.
                        new TipDialog.Builder(activity)
                                .setMessage(R.string.sdk_verification_code_has_been_sent_message)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ResetEmailPasswordDialog.create(activity, email, dialogType).show();
                                    }
                                })
                                .show();
                        dismiss();
                    }
                });
            }
        } else if (v.getId() == loginTextView.getId()) {
            if (dialogType == TYPE_LOGIN) {
                LoginEmailDialog.create(activity, false).show();
            } else {
                SwitchEmailDialog.create(activity).show();
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler cancels only a cancelable dialog, so for TYPE_LOGIN the explicit
        // dismiss is what closes this one. In both cases the previous dialog is shown first.
        super.onBackPressed();
        if (dialogType == TYPE_LOGIN) {
            LoginEmailDialog.create(activity, false).show();
        } else {
            SwitchEmailDialog.create(activity).show();
        }
        dismiss();
    }
}
