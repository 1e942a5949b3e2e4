/*
 * Logs in with a different email account. The user either types a password or picks a saved
 * account from a drop-down filled by UserListStore. If the picked account has a stored auto-login
 * session, the password field shows a fixed placeholder and the id and key are kept. The done
 * button then calls LoginManager.verifySessionId with them instead of sending a password. Without
 * a session it calls EmailManager.loginWithEmail. The popup, the email text watcher, the
 * delete-key listener and the done button share the flags passwordFilled, usingSavedSession and
 * lastAutoLoginName. Pressing delete on the placeholder clears it and removes that email's stored
 * session.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListPopupWindow;
import com.ixriza.sdk.user.email.emaillist.UserListStore;

import java.util.List;

/**
 * <i>SwitchEmailDialog</i> is a sub class of <i>BaseDialog</i>
 * 是邮箱账号切换的页面
 * 监听了若干控件的点击事件
 * <ul>
 * 切换页面各个控件的功能描述：
 * <li>邮箱输入框 (email_ed)</li>
 * <li>密码输入框 (pwd_ed)</li>
 * <li>忘记密码 (forgot_pwd_tv)</li>
 * <li>下拉弹出跟前已经登录邮箱账号组成的列表 (ibPull)</li>
 * <li>登录提交按钮 (btnDone)</li>
 *
 *
 * </ul>
 *
 */
public class SwitchEmailDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Anchor view the account popup drops down under.
     */
    private RelativeLayout usernameLayout;
    /**
     * Loaded once in onCreateDialog and may be null; the popup keeps the list it was built with.
     */
    private List<UserListInfo> accountList;
    //show the arrow of down up
    private ImageButton pullButton;
    //popup list of the saved account emails
    private UserListPopupWindow accountPopup;
    private EditText emailEdit, pwdEdit;
    private TextView forgotPwdView;
    private SendButton doneButton;
    /**
     * The done button takes the session path only when this flag is set and the password field
     * still equals the placeholder.
     */
    private boolean passwordFilled = false;//password field holds the saved-session placeholder
    private boolean usingSavedSession = false;
    //hide the real password
    private String savedPasswordPlaceholder = "ltzdgameco";
    //session id and key of the selected account
    private String sessionId, sessionKey;
    //last account name that can auto login
    private String lastAutoLoginName = null;

    /**
     * the static method of creating <i>SwitchEmailDialog</i>
     * @param activity current Activity
     * @return new instance
     */
    public static SwitchEmailDialog create(Activity activity) {
        return new SwitchEmailDialog(activity);
    }

    //constructor with one param
    private SwitchEmailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_login_switch_account;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        //initial value
        usernameLayout = (RelativeLayout) findViewById(R.id.rlUsername);
        emailEdit = (EditText) findViewById(R.id.email_ed);
        pwdEdit = (EditText) findViewById(R.id.pwd_ed);
        forgotPwdView = (TextView) findViewById(R.id.forgot_pwd_tv);
        pullButton = (ImageButton) findViewById(R.id.ibPull);
        doneButton = (SendButton) findViewById(R.id.btnDone);
        TextView profileNameView = (TextView) findViewById(R.id.ivTitle);
        profileNameView.setText(activity.getString(R.string.sdk_switch_account_for_email_title));

        forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
        forgotPwdView.getPaint().setAntiAlias(true);
        //add click listener
        pullButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);

        //input value to edittext
        emailEdit.setText("");
        //键盘编辑的监听器
        pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断keyCode为删除键
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (usingSavedSession) {
                        pwdEdit.setText("");
                        usingSavedSession = false;
                        passwordFilled = false;
                        //remove the saved auto-login session of this email
                        EmailManager.getInstance().removeEmailAutoLoginSession(emailEdit.getText().toString());
                        lastAutoLoginName = null;
                    }
                    pwdEdit.requestFocus();
                }
                return false;
            }
        });
        //fill or clear the password depending on whether the email matches the auto-login account
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "a@x" is picked with a session, so the field shows the placeholder.
                // Typing "a@xy" empties the password and clears both flags. Editing back to "a@x"
                // restores the placeholder and both flags.
                if (lastAutoLoginName != null) {
                    if (!emailEdit.getText().toString().equals(lastAutoLoginName)) {
                        if (passwordFilled) {
                            pwdEdit.setText("");
                            usingSavedSession = false;
                            passwordFilled = false;
                        }
                    } else {
                        pwdEdit.setText(savedPasswordPlaceholder);
                        passwordFilled = true;
                        usingSavedSession = true;
                    }
                }
            }
        });

        //load accountList
        accountList = UserListStore.loadUserList();
        //fill the login account email name to emailEdit
        fillLoginAccount();
    }

    //fill the first saved account email name to emailEdit when not logged in or logged in as guest
    private void fillLoginAccount() {
        // The first saved email is prefilled only when nobody is logged in or the login is a
        // guest. lastAutoLoginName is still null then, so no placeholder appears; a session login
        // needs a pick from the popup.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();

        if (accountList != null && !accountList.isEmpty()) {
            pullButton.setVisibility(View.VISIBLE);
        }

        if ((account == null || account.isGuest()) && accountList != null && !accountList.isEmpty()) {
            emailEdit.setText(accountList.get(0).getName());
        }
    }

    //handle every click event to this page
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPull) {
            // The arrow points up while the popup is open, and the dismiss listener turns it back
            // down.
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            // The popup is built on the first click and reused, so its list and listeners are
            // fixed from then on.
            if (accountPopup == null) {
                accountPopup = new UserListPopupWindow(activity, usernameLayout, accountList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = accountList.get(position).getName();
                        // Picking the name already in the email field skips the session lookup and
                        // keeps the current password state.
                        if (name != null && !name.equals(emailEdit.getText().toString())) {
                            String auto = EmailManager.getInstance().getEmailAutoLoginSession(name);

                            if (TextUtils.isEmpty(auto)) {
                                pwdEdit.setText(null);
                                passwordFilled = false;
                            } else {
                                // The stored value holds the session id, the delimiter "IxriZa" and
                                // then the key. If either part is empty, login falls back to a
                                // typed password.
                                String[] parts = auto.split("IxriZa");
                                sessionId = parts[0];
                                // Example: a stored value "abcIxriZadef" gives id "abc" and key
                                // "def"; a value with no delimiter leaves the key null.
                                sessionKey = parts.length > 1 ? parts[1] : null;
                                if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionKey)) {
                                    pwdEdit.setText(null);
                                    passwordFilled = false;
                                } else {
                                    lastAutoLoginName = name;
                                    pwdEdit.setText(savedPasswordPlaceholder);
                                    passwordFilled = true;
                                    usingSavedSession = true;
                                }

                            }
                        }
                        // The flags are set before this call, so the watcher sees the email equal
                        // to lastAutoLoginName and keeps the placeholder.
                        emailEdit.setText(accountList.get(position).getName());
                        accountPopup.dismiss();
                    }
                });
                accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // After closing, the pull button is hidden if there are no saved accounts.
                        if (accountList == null || accountList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            accountPopup.showAsDropDown(usernameLayout, 0, 0);
        } else if (v.getId() == R.id.btnDone) {
            final String email = emailEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();

            // CheckUtil.checkLogin sees the typed password, which may be the placeholder, before
            // either login path runs.
            if (!CheckUtil.checkLogin(getContext(), email, pwd)) return;

            AccountInfo account = AccountManager.getInstance().getLoginedAccount();
            // Switching to the account that is already logged in is refused with a toast, and no
            // request is sent.
            if (account != null && emailEdit.getText().toString().equals(account.getName())) {
                ToastUtil.showToastLong(activity, R.string.sdk_email_is_logged_in_tooltip);
                return;
            }

            // Session path: the placeholder itself is never sent. The stored id and key for the
            // typed email go to verifySessionId.
            if (passwordFilled && savedPasswordPlaceholder.equals(pwdEdit.getText().toString())) {
                LoginManager.getInstance().verifySessionId(activity, emailEdit.getText().toString(), sessionId,
                        sessionKey, true, true, new UserApiActionCallback() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                doneButton.start();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                doneButton.stop();
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                // On success the login is recorded with the session id, then the
                                // dialog closes and EmailManager.handleReloadGame runs.
                                UserListStore.recordLogin(email, sessionId);
                                dismiss();
                                EmailManager.getInstance().handleReloadGame();
                            }
                        });
            } else {
                AppUtil.closeInputMethod(getWindow().getDecorView());
                usingSavedSession = true;

                // On success this path only dismisses; nothing is recorded in UserListStore and no
                // reload is requested here.
                EmailManager.getInstance().loginWithEmail(activity, email, pwd, new UserApiActionCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        doneButton.start();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        doneButton.stop();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        dismiss();
                    }
                });
            }
        } else if (v.getId() == forgotPwdView.getId()) {
            // Opens the forgot-password dialog with the fixed value 2 as its origin, then closes
            // this one.
            ForgetEmailPasswordDialog.create(activity, 2).show();
            dismiss();
        }
    }
}
