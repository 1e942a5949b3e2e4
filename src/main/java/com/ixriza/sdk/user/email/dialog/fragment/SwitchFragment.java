/*
 * Logs the user in as a different email account, either with a typed password or by reusing a
 * stored auto-login session. Picking a saved account from the drop-down loads its session, splits
 * it into sessionId and sessionKey, and fills the password field with placeholderPassword.
 * autoLoginReady, placeholderShown and autoLoginAccount record that state, and the email watcher
 * and the delete key keep them in step with what the fields show. sendRequest verifies the stored
 * session while the placeholder is still in the field, and otherwise logs in with the typed
 * password.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListPopupWindow;
import com.ixriza.sdk.user.email.emaillist.UserListStore;
import com.ixriza.sdk.user.email.input.EditTextBinder;

import java.util.List;

public class SwitchFragment extends BaseEmailFragment implements View.OnClickListener {
    private EditText emailEdit;
    private EditText pwdEdit;
    private RelativeLayout usernameLayout;
    private CheckBox pwdCheckBox;
    private ImageView clearView;
    private TextView forgotPwdView;
    private ImageButton pullButton;
    /**
     * Created on the first tap of the pull button and reused afterwards.
     */
    private UserListPopupWindow accountPopup;
    /**
     * Saved accounts loaded once in initView. The popup and its item clicks index into this same
     * list.
     */
    private List<UserListInfo> accountList;
    /**
     * Decrypted from a string resource. It is written into the password field when a stored
     * session is selected, and sendRequest compares against it to see that the field is unchanged.
     */
    private String placeholderPassword;

    /**
     * True while the selected account's session can replace a password. sendRequest also requires
     * the field to still hold placeholderPassword.
     */
    private boolean autoLoginReady = false;
    /**
     * True while the password field holds placeholderPassword rather than typed text. The delete
     * key uses it to wipe the whole field at once.
     */
    private boolean placeholderShown = false;
    /**
     * The account whose session was last loaded. The email watcher compares the field against it.
     */
    private String autoLoginAccount = null;

    /**
     * The two parts of the selected account's stored session. Both go to verifySessionId, and the
     * id is also recorded with a successful login.
     */
    private String sessionId;
    private String sessionKey;

    @Override
    protected int getContentViewId() {
        // Set here, ahead of initView, so the value exists before any listener writes or compares
        // it.
        placeholderPassword = DecryptUtil.decrypt(getString(R.string.default_password));
        return R.layout.ixriza_user_email_swtich_account;
    }

    @Override
    protected void initView(View rootView) {
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.rlUsername);
        emailEdit = (EditText) rootView.findViewById(R.id.email_ed);
        pwdEdit = (EditText) rootView.findViewById(R.id.pwd_ed);
        pwdCheckBox = (CheckBox) rootView.findViewById(R.id.cb_pwd);
        // Hidden on this screen, and no visibility toggle is bound to the password field.
        pwdCheckBox.setVisibility(View.GONE);
        clearView = (ImageView) rootView.findViewById(R.id.iv_del);
        EditTextBinder.bindClearButton(pwdEdit, clearView);
        forgotPwdView = (TextView) rootView.findViewById(R.id.forgot_pwd_tv);
        pullButton = (ImageButton) rootView.findViewById(R.id.ibPull);

        // setFlags replaces every paint flag, so anti-aliasing is combined with the underline
        // here.
        forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPwdView.getPaint().setAntiAlias(true);
        pullButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);

        emailEdit.setText("");

        pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete with the placeholder shown, the whole field is cleared instead of one
                // character. The session stored for the email in the field is then removed, and
                // autoLoginAccount is forgotten so the watcher stops restoring the placeholder.
                // Returning false lets the field still handle the key normally.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (placeholderShown) {
                        pwdEdit.setText("");
                        placeholderShown = false;
                        autoLoginReady = false;

                        EmailManager.getInstance().removeEmailAutoLoginSession(emailEdit.getText().toString());
                        autoLoginAccount = null;
                    }

                    pwdEdit.requestFocus();
                }
                return false;
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only after a session has been loaded. Moving away from autoLoginAccount
                // clears a placeholder in use, and typing back exactly that name restores it. For
                // example, deleting one letter of the email empties the password, and retyping the
                // letter brings the placeholder back.
                if (autoLoginAccount != null) {
                    if (!emailEdit.getText().toString().equals(autoLoginAccount)) {
                        if (autoLoginReady) {
                            pwdEdit.setText("");
                            placeholderShown = false;
                            autoLoginReady = false;
                        }
                    } else {
                        pwdEdit.setText(placeholderPassword);
                        autoLoginReady = true;
                        placeholderShown = true;
                    }
                }
            }
        });

        // fillDefaultAccount reads accountList, so the list must be loaded first.
        accountList = UserListStore.loadUserList();
        fillDefaultAccount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPull) {
            // The arrow points up while the list is open; the dismiss listener turns it back down.
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            if (accountPopup == null) {
                accountPopup = new UserListPopupWindow(getActivity(), usernameLayout, accountList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectedAccountName = accountList.get(position).getName();
                        // Reselecting the account already in the field leaves the password alone.
                        // Otherwise the stored session decides between an empty field and the
                        // placeholder.
                        if (selectedAccountName != null && !selectedAccountName.equals(emailEdit.getText().toString())) {
                            String session = EmailManager.getInstance().getEmailAutoLoginSession(selectedAccountName);
                            if (TextUtils.isEmpty(session)) {
                                pwdEdit.setText(null);
                                autoLoginReady = false;
                            } else {
                                try {
                                    // A stored session holds an id and a key joined by "IxriZa". A
                                    // value without the separator fails on index 1, and the stored
                                    // session is then removed.
                                    sessionId = session.split("IxriZa")[0];
                                    sessionKey = session.split("IxriZa")[1];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sessionId = null;
                                    sessionKey = null;
                                    EmailManager.getInstance().removeEmailAutoLoginSession(selectedAccountName);
                                }

                                // Both parts must be non-empty. For example, a value that starts
                                // with the separator splits into an empty id and a key, and it is
                                // refused here without being removed.
                                if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionKey)) {
                                    pwdEdit.setText(null);
                                    autoLoginReady = false;
                                } else {
                                    // Set before emailEdit changes, so the watcher fired by the
                                    // setText below sees a match and keeps the placeholder.
                                    autoLoginAccount = selectedAccountName;

                                    pwdEdit.setText(placeholderPassword);
                                    autoLoginReady = true;
                                    placeholderShown = true;
                                }
                            }
                        }

                        // Setting the email last fires the watcher with the new name. The popup is
                        // dismissed in every case, including a reselection.
                        emailEdit.setText(accountList.get(position).getName());
                        accountPopup.dismiss();
                    }
                });
                accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // With no saved accounts, the pull button is hidden once the popup closes.
                        if (accountList == null || accountList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            accountPopup.showAsDropDown(usernameLayout, 0, 0);
        } else if (v.getId() == forgotPwdView.getId()) {
            // The email currently typed, even if empty, is passed on to the reset dialog.
            String email = emailEdit.getText().toString();
            EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
            host.finish();
        }
    }

    @Override
    protected void sendRequest() {
        final String email = emailEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();

        // When CheckUtil.checkLogin rejects the email or password, nothing is sent.
        if (!CheckUtil.checkLogin(getContext(), email, pwd)) {
            return;
        }

        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();

        // Logging in again as the account that is already logged in is refused with a toast.
        if (accountInfo != null && emailEdit.getText().toString().equals(accountInfo.getName())) {
            ToastUtil.showToastLong(getActivity(), R.string.sdk_email_is_logged_in_tooltip);
            return;
        }

        // The session path runs only when autoLoginReady is set and the field still holds exactly
        // placeholderPassword. Any other text takes the password login.
        if (autoLoginReady && placeholderPassword.equals(pwdEdit.getText().toString())) {
            LoginManager.getInstance().verifySessionId(getActivity(), emailEdit.getText().toString(), sessionId, sessionKey,
                    true, true, new UserApiActionCallback() {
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
                            // The login is recorded under the email and sessionId, the host
                            // closes, and then handleReloadGame runs.
                            UserListStore.recordLogin(email, sessionId);
                            host.finish();

                            EmailManager.getInstance().handleReloadGame();
                        }

                        @Override
                        public void onFailed() {
                            super.onFailed();
                            // Clearing the field removes the placeholder, so a retry goes through
                            // the password login unless an account is chosen again.
                            pwdEdit.setText("");
                        }
                    });
        } else {
            AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());

            // The field now holds typed text, so the delete key no longer wipes it or removes a
            // session.
            placeholderShown = false;
            EmailManager.getInstance().loginWithEmail(getActivity(), email, pwd, new UserApiActionCallback() {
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
                    // Unlike the session path, success here records nothing in UserListStore and
                    // does not call handleReloadGame.
                    super.onSuccess();
                    host.finish();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    pwdEdit.setText("");
                }
            });
        }
    }


    /**
     * The pull button is shown whenever saved accounts exist. The first saved account is prefilled
     * only when nobody is logged in or the logged-in account is a guest. Prefilling loads no
     * session, so autoLoginAccount stays null, the watcher does nothing, and the password must be
     * typed.
     */
    private void fillDefaultAccount() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();

        if (accountList != null && !accountList.isEmpty()) {
            pullButton.setVisibility(View.VISIBLE);
        }

        if (accountInfo == null || accountInfo.isGuest()) {
            if (accountList != null && !accountList.isEmpty()) {
                emailEdit.setText(accountList.get(0).getName());
            }
        }
    }

}
