/*
 * Handles email and password login, including a path that reuses a stored session instead of a
 * password. A dropdown of remembered accounts from UserListStore fills the username. When the
 * chosen account has a stored session, the password field gets a placeholder (defaultPassword),
 * and passwordPrefilled, autoLoginActive and autoLoginAccount record that state. sendRequest uses
 * the placeholder and these flags to choose between verifying the stored session through
 * LoginManager and an ordinary EmailManager login. Typing a different username clears a prefilled
 * placeholder, and the delete key while autoLoginActive is set also asks EmailManager to drop the
 * stored session.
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

/**
 * 输入密码登录
 */
public class LoginFragment extends BaseEmailFragment implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox passwordToggle;
    private ImageView clearButton;
    private TextView forgotPasswordView;
    private TextView registerView;
    private ImageButton pullButton;
    private RelativeLayout usernameBar;

    private UserListPopupWindow userListPopup;
    private List<UserListInfo> userList;

    /**
     * The id and token parsed from the stored session of the account last chosen from the list;
     * only the session branch of sendRequest reads them.
     */
    private String sessionId;
    private String sessionToken;

    /**
     * The placeholder written into the password field to mark a session login; it is decrypted
     * from a string resource in getContentViewId.
     */
    private String defaultPassword;

    /**
     * True while the password field was filled with the placeholder rather than typed by the user.
     */
    private boolean passwordPrefilled = false;

    /**
     * Set together with passwordPrefilled when a session login is armed; the delete-key handler
     * resets state only while this is true.
     */
    private boolean autoLoginActive = false;

    /**
     * The account whose stored session armed the placeholder; the username watcher compares
     * against it and does nothing while it is null.
     */
    private String autoLoginAccount = null;

    @Override
    protected int getContentViewId() {
        // onCreateView calls this before initView, so defaultPassword is already set when the
        // listeners created in initView use it.
        defaultPassword = DecryptUtil.decrypt(getContext().getString(R.string.default_password));
        return R.layout.ixriza_user_email_login;
    }

    @Override
    protected void initView(View contentView) {
        usernameBar = (RelativeLayout) contentView.findViewById(R.id.rlUsername);
        usernameInput = (EditText) contentView.findViewById(R.id.email_ed);
        passwordInput = (EditText) contentView.findViewById(R.id.pwd_ed);
        passwordToggle = (CheckBox) contentView.findViewById(R.id.cb_pwd);
        passwordToggle.setVisibility(View.GONE);
        clearButton = (ImageView) contentView.findViewById(R.id.iv_del);
        EditTextBinder.bindClearButton(passwordInput, clearButton);
        forgotPasswordView = (TextView) contentView.findViewById(R.id.forgot_pwd_tv);
        registerView = (TextView) contentView.findViewById(R.id.tv_register);
        pullButton = (ImageButton) contentView.findViewById(R.id.ibPull);
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPasswordView.getPaint().setAntiAlias(true);
        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        registerView.getPaint().setAntiAlias(true);
        pullButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        // The username is cleared before the text watcher is attached, so this call does not reach
        // the watcher; updateAccountHints may fill the field afterwards.
        usernameInput.setText("");
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the delete key is handled, and returning false lets the field still process
                // the key. While a session login is armed, one press wipes the whole placeholder,
                // resets the flags and removes the stored session for the current username, so the
                // user must type a real password or choose the account again.
                if (i == KeyEvent.KEYCODE_DEL) {
                    if (autoLoginActive) {
                        passwordInput.setText("");
                        autoLoginActive = false;
                        passwordPrefilled = false;
                        EmailManager.getInstance().removeEmailAutoLoginSession(usernameInput.getText().toString());
                        autoLoginAccount = null;
                    }
                    passwordInput.requestFocus();
                }
                return false;
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Typing away from autoLoginAccount clears a prefilled placeholder. Typing that
                // exact name back, or having the list set it, restores the placeholder and re-arms
                // the session login.
                if(autoLoginAccount != null){
                    if(!usernameInput.getText().toString().equals(autoLoginAccount)){
                        if(passwordPrefilled){
                            passwordInput.setText("");
                            autoLoginActive = false;
                            passwordPrefilled = false;
                        }
                    }else {
                        passwordInput.setText(defaultPassword);
                        passwordPrefilled = true;
                        autoLoginActive = true;
                    }

                }
            }
        });

        // The list is loaded once per view, and the popup built later keeps using this same list
        // object.
        userList = UserListStore.loadUserList();
        updateAccountHints();
    }

    @Override
    public void onClick(View view) {
        // The arrow points up while the popup is open; the popup is built on the first click and
        // reused on later clicks.
        if (view.getId() == R.id.ibPull) {
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            if (userListPopup == null) {
                userListPopup = new UserListPopupWindow(getActivity(), usernameBar, userList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 账号选择
                        String userName = userList.get(position).getName();
                        // Choosing the name already in the field only closes the popup; any other
                        // choice rebuilds the password state from that account's stored session.
                        if(userName != null && !userName.equals(usernameInput.getText().toString())){
                            String session = EmailManager.getInstance().getEmailAutoLoginSession(userName);
                            if(TextUtils.isEmpty(session)){
                                passwordInput.setText(null);
                                passwordPrefilled = false;
                            }else {
                                // A stored session has the form id + "IxriZa" + token, e.g.
                                // "abcOneMTxyz" gives id "abc" and token "xyz". Both must be
                                // non-empty to prefill.
                                sessionId = session.split("IxriZa")[0];
                                // A session string without the separator splits into a single
                                // element, so the token becomes null and the prefill is skipped.
                                sessionToken = session.split("IxriZa").length > 1 ? session.split("IxriZa")[1] : null;
                                if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(sessionToken)){
                                    // autoLoginAccount is set before the username is replaced
                                    // below, so the text watcher then sees a match and keeps the
                                    // placeholder.
                                    autoLoginAccount = userName;
                                    passwordInput.setText(defaultPassword);
                                    passwordPrefilled = true;
                                    autoLoginActive = true;
                                }else {
                                    passwordInput.setText(null);
                                    passwordPrefilled = false;
                                }
                            }

                        }
                        usernameInput.setText(userList.get(position).getName());
                        userListPopup.dismiss();
                    }
                });
                userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores the down arrow each time the popup closes.
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // 没有可选的账号时，隐藏拉取按钮
                        if (userList == null || userList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            userListPopup.showAsDropDown(usernameBar, 0, 0);
        } else if (view.getId() == forgotPasswordView.getId()) {
            // 忘记密码
            String username = usernameInput.getText().toString();
            // Both text links open another dialog through EmailManager and then close this one
            // with host.finish().
            EmailManager.getInstance().showResetPwdDialog(getActivity(), username);
            host.finish();
        } else if (view.getId() == registerView.getId()) {
            // 开始新游戏
            EmailManager.getInstance().showStartNewGameDialog(getActivity());
            host.finish();
        }
    }

    @Override
    protected void sendRequest() {
        final String account = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // When checkLogin rejects the pair, nothing is sent.
        if (!CheckUtil.checkLogin(getContext(), account, password)) {
            return;
        }

        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // Logging in again as the account that is already logged in only shows a toast.
        if (loginedAccount != null && usernameInput.getText().toString().equals(loginedAccount.getName())) {
            ToastUtil.showToastLong(getActivity(), R.string.sdk_email_is_logged_in_tooltip);
            return;
        }

        // The equals check matters because typing characters other than delete leaves
        // passwordPrefilled true. An edited placeholder therefore falls through to the ordinary
        // password login.
        if(passwordPrefilled && defaultPassword.equals(passwordInput.getText().toString())){
            LoginManager.getInstance().verifySessionId(getActivity(),
                    usernameInput.getText().toString(),
                    sessionId,
                    sessionToken, true, true,
                    new UserApiActionCallback() {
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
                            // After session verification succeeds, the account and session id are
                            // recorded in UserListStore, the dialog closes, and
                            // EmailManager.handleReloadGame is called.
                            UserListStore.recordLogin(account, sessionId);
                            host.finish();
                            EmailManager.getInstance().handleReloadGame();
                        }
                    });
        }else {
            //关闭输入法
            AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
            autoLoginActive = true;
            EmailManager.getInstance().loginWithEmail(getActivity(), account, password, new UserApiActionCallback() {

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
                public void onFailed() {
                    super.onFailed();
                    // A failed password login empties only the password field; the username stays.
                    passwordInput.setText("");
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Unlike the session branch, this branch calls neither
                    // UserListStore.recordLogin nor handleReloadGame here.
                    host.finish();
                }
            });
        }

    }
    // 刷新提示信息
    private void updateAccountHints() {
        // 获取用户账号
        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // The pull button is made visible only when remembered accounts exist; otherwise it keeps
        // the visibility set in the layout.
        if (userList != null && !userList.isEmpty()) {
            pullButton.setVisibility(View.VISIBLE);
        }
        // 未登录或是游客账号时，填入列表中的第一个账号
        if (loginedAccount == null || loginedAccount.isGuest()) {
            if (userList != null && !userList.isEmpty()) {
                usernameInput.setText(userList.get(0).getName());
            }
        }
    }
}
