/*
 * Dialog that collects an email and a password and passes them to EmailManager.bindWithEmail.
 * onCreateDialog looks up the views from the bind layout, sets the title and wires the done
 * button. onClick validates the input with CheckUtil and, if the input passes, starts the bind
 * call. That call's callback drives the button's busy state and closes the dialog on success.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class BindEmailDialog extends BaseDialog implements View.OnClickListener{
    private EditText emailEditText;
    private SendButton sendButton;
    private EditText passwordEditText;

    public static BindEmailDialog create(Activity context) {
        return new BindEmailDialog(context);
    }

    private BindEmailDialog(Activity context) {
        super(context);
        // Lets the user close the bind dialog by tapping outside it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_bind_account;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        emailEditText = (EditText) findViewById(R.id.etEmail);
        sendButton = (SendButton) findViewById(R.id.btnDone);
        passwordEditText = (EditText) findViewById(R.id.etPwd_ed);

        TextView titleTextView = (TextView) findViewById(R.id.ivTitle);
        titleTextView.setText(activity.getString(R.string.sdk_bind_account_for_email_title));

        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnDone) {
            // Hides the soft keyboard for this dialog's window before the fields are read.
            AppUtil.closeInputMethod(getWindow().getDecorView());
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            // checkLogin validates the email and password pair. When it returns false, no request
            // is sent.
            if (CheckUtil.checkLogin(getContext(), email, password)) {
                // The callback brackets the request: onStart starts the SendButton and onComplete
                // stops it. Only onSuccess dismisses, so a bind that never reports success leaves
                // the dialog open for another try.
                EmailManager.getInstance().bindWithEmail(activity, email, password, "", new UserApiActionCallback() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                    }

                    @Override
                    public void onComplete() {
                        sendButton.stop();
                    }

                    @Override
                    public void onStart() {
                        sendButton.start();
                    }
                });
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the button here as well keeps it from staying in its started state if the
        // dialog is closed while a request is running.
        sendButton.stop();
    }
}
