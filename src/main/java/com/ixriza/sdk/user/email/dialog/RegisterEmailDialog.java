/*
 * Email sign-up dialog that collects an email, a password and a repeat of the password. It
 * validates them with CheckUtil, calls EmailManager.registerWithEmail and dismisses on success.
 * The dialog cannot be cancelled; the login link and the back key both reopen LoginEmailDialog and
 * close this one. A clear button beside the username shows only while the field has text, and
 * tapping it empties the field.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class RegisterEmailDialog extends BaseDialog implements View.OnClickListener {
    private EditText usernameEditText;
    private ImageButton clearButton;
    private EditText passwordEditText;
    private EditText rePasswordEditText;
    private SendButton createAccountButton;
    private TextView loginTextView;
    private TextView titleTextView;

    public static RegisterEmailDialog create(Activity activity) {
        return new RegisterEmailDialog(activity);
    }

    private RegisterEmailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_signup;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        setCancelable(false);

        usernameEditText = (EditText) findViewById(R.id.etUsername);
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button appears only when the field gains focus with text in it. Losing focus
                // always hides it, even if text remains.
                if(hasFocus&&!TextUtils.isEmpty(usernameEditText.getText().toString())){
                    clearButton.setVisibility(View.VISIBLE);
                }else {

                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text edits show or hide the button by emptiness alone, without checking focus.
                if(TextUtils.isEmpty(editable.toString())){
                    clearButton.setVisibility(View.INVISIBLE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);

                }
            }
        });
        clearButton = (ImageButton) findViewById(R.id.ibDelete);

        clearButton.setOnClickListener(this);
        passwordEditText = (EditText) findViewById(R.id.etPassword);
        // Copy and paste are turned off for both password fields through ViewUtil.
        ViewUtil.disableCopyAndPaste(passwordEditText);
        rePasswordEditText = (EditText) findViewById(R.id.etRePwd);
        ViewUtil.disableCopyAndPaste(rePasswordEditText);
        createAccountButton = (SendButton) findViewById(R.id.btnCreateAccount);
        loginTextView = (TextView) findViewById(R.id.tvLogin);
        loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        titleTextView = (TextView) findViewById(R.id.ivTitle);
        titleTextView.setText(activity.getString(R.string.sdk_start_a_new_game_for_email_title));

        createAccountButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLogin) {
            LoginEmailDialog.create(activity,false).show();
            dismiss();
        } else if (v.getId() == R.id.btnCreateAccount) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String rePassword = rePasswordEditText.getText().toString();
            // The three checks run left to right and stop at the first failure; only when all pass
            // are the passwords compared for equality.
            if (CheckUtil.checkEmail(getContext(), username) && CheckUtil.checkPassword(getContext(), password) && CheckUtil.checkRePassword(getContext(), rePassword)) {
                if (CheckUtil.isPasswordEquals(getContext(), password, rePassword)) {
                    // If the call never reports success, the dialog stays open, and the create
                    // button is stopped in onComplete.
                    EmailManager.getInstance().registerWithEmail(activity, username, password, "", new UserApiActionCallback() {
                        @Override
                        public void onSuccess() {
                            dismiss();
                        }

                        @Override
                        public void onComplete() {
                            createAccountButton.stop();
                        }

                        @Override
                        public void onStart() {
                            createAccountButton.start();
                        }
                    });
                } else {
                    // On a mismatch both password fields are emptied and lose focus, so both must
                    // be entered again. The email is kept.
                    passwordEditText.setText("");
                    rePasswordEditText.setText("");
                    passwordEditText.clearFocus();
                    rePasswordEditText.clearFocus();
                }
            }
        }else if(v.getId() == R.id.ibDelete){
            // Setting empty text triggers afterTextChanged, which hides the clear button again.
            usernameEditText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is set non-cancelable in onCreateDialog, so the base handler does not close
        // it. The explicit dismiss after showing the login dialog does.
        super.onBackPressed();
        LoginEmailDialog.create(activity,false).show();
        dismiss();
    }
}
