/*
 * Shows a sign-up form with an email field, a password field and a password confirmation field. A
 * small clear button follows the email field: its text watcher and focus listener hide or show it.
 * The done button runs the CheckUtil checks in order and compares the two passwords. Only then
 * does it call EmailManager.registerWithEmail, which dismisses the dialog on success. If the
 * passwords differ, both password fields are wiped and nothing is sent.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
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

/**
 * <i>StartNewGameDialog</i> is a sub class of <i>BaseDialog</i>
 * 这是注册邮箱账号对话框界面
 * 监听了若干控件的点击事件
 * <ul>
 * 注册页面的各个控件的功能描述：
 * <li>邮箱输入框 (etEmail)</li>
 * <li>删除按钮 (ibDelete)</li>
 * <li>密码输入框 (etPwd)</li>
 * <li>密码输入框 (etRePwd)</li>
 * <li>注册提交表单按钮 (btnDone)</li>
 *
 *
 * </ul>
 *
 */
public class StartNewGameDialog extends BaseDialog implements View.OnClickListener {

    //describe the component in this page
    private EditText emailEdit, passwordEdit, rePasswordEdit;
	private TextView titleView;
    private SendButton doneButton;
    /**
     * Visible only while the email field holds text; the focus listener also hides it whenever the
     * field loses focus.
     */
    private ImageButton clearButton;

    //create signUp page
    public static StartNewGameDialog create(Activity activity) {
        return new StartNewGameDialog(activity);
    }

    //constructor with one param
    private StartNewGameDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_signup_start_new_game;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        //initial all the component
        emailEdit = (EditText) findViewById(R.id.etEmail);
        // On focus gain the button shows only if the field is non-empty; any focus loss hides it.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && !TextUtils.isEmpty(emailEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // After each edit, visibility follows emptiness alone, whatever the focus, so typing into
        // an empty field brings the button back.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton = (ImageButton) findViewById(R.id.ibDelete);
        // Only the clear button and the done button get this click listener.
        clearButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.etPwd);
        ViewUtil.disableCopyAndPaste(passwordEdit);
        rePasswordEdit = (EditText) findViewById(R.id.etRePwd);
        ViewUtil.disableCopyAndPaste(rePasswordEdit);
        doneButton = (SendButton) findViewById(R.id.btnDone);
		titleView = (TextView) findViewById(R.id.ivTitle);
		
		titleView.setText(activity.getString(R.string.sdk_start_a_new_game_for_email_title));

        //click event
        doneButton.setOnClickListener(this);
    }

    //handle the click events of the controls described above
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // The keyboard is closed before validation, so it is already gone when a check rejects
            // the input.
            AppUtil.closeInputMethod(getWindow().getDecorView());
            String email = emailEdit.getText().toString();
            String pwd = passwordEdit.getText().toString();
            String rePwd = rePasswordEdit.getText().toString();
            // The checks run in this order, and the first one that fails ends the click, so later
            // fields are not checked.
            if (!CheckUtil.checkEmail(getContext(), email)) return;
            if (!CheckUtil.checkPassword(getContext(), pwd)) return;
            if (!CheckUtil.checkRePassword(getContext(), rePwd)) return;

            // The passwords are compared only after each passed its own check.
            if (CheckUtil.isPasswordEquals(getContext(), pwd, rePwd)) {
                EmailManager.getInstance().registerWithEmail(activity, email, pwd, "", new UserApiActionCallback() {
                    @Override
                    public void onStart() {
                        doneButton.start();
                    }

                    @Override
                    public void onComplete() {
                        doneButton.stop();
                    }

                    @Override
                    public void onSuccess() {
                        // Only success closes the dialog; a failed request leaves the typed email
                        // and passwords in place, and onComplete releases the button.
                        dismiss();
                    }
                });
            } else {
                // On a mismatch both password fields are emptied and unfocused, so the user must
                // retype them; the email field is kept.
                passwordEdit.setText("");
                rePasswordEdit.setText("");
                passwordEdit.clearFocus();
                rePasswordEdit.clearFocus();
            }

        } else if (v.getId() == R.id.ibDelete) {
            // Emptying the field fires afterTextChanged, which hides the clear button again.
            emailEdit.setText("");
        }
    }
}
