/*
 * Email login dialog that also routes to registration, password reset and third-party login.
 * onCreateDialog binds the views, underlines the link texts, loads the saved accounts from
 * UserListStore and prefills the username. The pull button opens a UserListPopupWindow over that
 * list; the window is created on the first tap and reused afterwards, and picking a different name
 * clears the password. Login validates the input with CheckUtil, calls EmailManager.loginWithEmail
 * and dismisses on success. Each link opens its dialog or activity and dismisses this one.
 * clearPasswordOnDelete ties a login attempt to how the password field reacts to key code 67.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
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

public class LoginEmailDialog extends BaseDialog implements View.OnClickListener{
    private RelativeLayout usernameLayout;
    private EditText usernameEditText;
    private ImageButton pullButton;
    private EditText passwordEditText;
    private SendButton loginButton;
    private TextView thirdLoginTextView;
    private UserListPopupWindow userListPopup;

    /**
     * Whether the dialog can be cancelled. It is set through create and applied in onCreateDialog.
     */
    private boolean cancelable = true;
    /**
     * Saved accounts loaded once in onCreateDialog. Item positions from the popup index into this
     * list, and the popup is built from this same list.
     */
    private List<UserListInfo> accountList;
    /**
     * Set when a login request is sent. The next key event with code 67 on the password field then
     * empties the whole field and resets the flag.
     */
    private boolean clearPasswordOnDelete = false;

    public static LoginEmailDialog create(Activity activity,boolean cancelable) {
        return new LoginEmailDialog(activity,cancelable);
    }

    private LoginEmailDialog(Activity activity,boolean cancelable) {
        super(activity);
        this.cancelable = cancelable;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_login;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        setCancelable(cancelable);

        usernameLayout = (RelativeLayout) findViewById(R.id.rlUsername);
        usernameEditText = (EditText) findViewById(R.id.etUsername);
        pullButton = (ImageButton) findViewById(R.id.ibPull);
        passwordEditText = (EditText) findViewById(R.id.etPassword);
        loginButton = (SendButton) findViewById(R.id.btnLogin);
        TextView registerTextView = (TextView) findViewById(R.id.tvSignup);
        TextView forgetTextView = (TextView) findViewById(R.id.tvForgetPassword);
        TextView titleTextView = (TextView) findViewById(R.id.ivTitle);
        thirdLoginTextView = (TextView) findViewById(R.id.third_login_tv);

        titleTextView.setText(activity.getString(R.string.sdk_login_view_title));
        // The link text comes from a fixed string resource. Tapping the link opens EntryProvider's
        // third-party login activity.
        thirdLoginTextView.setText(R.string.sdk_login_with_facebook_button);
        registerTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgetTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        thirdLoginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        pullButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        forgetTextView.setOnClickListener(this);
        thirdLoginTextView.setOnClickListener(this);


        passwordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey sees both the down and the up event, so the clear happens on whichever of
                // the two arrives first after a login attempt. Returning false lets the EditText
                // still handle the key itself.
                if (keyCode == 67) {
                    if (clearPasswordOnDelete) {
                        passwordEditText.setText("");
                        clearPasswordOnDelete = false;
                    }
                    passwordEditText.requestFocus();
                }
                return false;
            }
        });

        // Must be loaded before fillUsername, which reads it to choose the prefill and to decide
        // on the pull button.
        accountList = UserListStore.loadUserList();
        fillUsername();
    }

    //填充用户名输入框
    private void fillUsername() {
        // A logged-in non-guest account's name takes precedence; otherwise the first saved account
        // is used. Example: a guest login with saved accounts [a, b] fills in a and shows the pull
        // button.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo != null&&!accountInfo.isGuest()) {
            usernameEditText.setText(accountInfo.getName());
        }
        // The dropdown is offered only when there are two or more saved accounts. Otherwise the
        // button keeps the visibility set by the layout.
        if (accountList != null && accountList.size() > 1) {
            pullButton.setVisibility(View.VISIBLE);
        }

        if((accountInfo == null||accountInfo.isGuest())&&accountList !=null&&!accountList.isEmpty()){
            usernameEditText.setText(accountList.get(0).getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPull) {
            // The arrow points up while the list is open; the dismiss listener below flips it
            // back.
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            // Built on the first tap only. Later taps reuse the same window and listeners over the
            // list loaded at creation.
            if (userListPopup == null) {
                userListPopup = new UserListPopupWindow(activity, usernameLayout, accountList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String username = accountList.get(i).getName();
                        String oldUsername = usernameEditText.getText().toString();
                        // Choosing a different account clears the password, while re-selecting the
                        // same name keeps it. A null name skips the clear.
                        if (username != null && !username.equals(oldUsername)) {
                            passwordEditText.setText(null);
                        }
                        usernameEditText.setText(accountList.get(i).getName());
                        userListPopup.dismiss();
                    }
                });
                userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // Hides the pull button when the list is null or empty.
                        if (accountList == null || accountList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            userListPopup.showAsDropDown(usernameLayout, 0, 0);
        } else if (v.getId() == R.id.tvSignup) {
            // Each link shows the next screen first and then dismisses this dialog.
            RegisterEmailDialog.create(activity).show();
            dismiss();
        } else if (v.getId() == R.id.tvForgetPassword) {
            ForgetEmailPasswordDialog.create(activity, ForgetEmailPasswordDialog.TYPE_LOGIN).show();
            dismiss();
        } else if (v.getId() == R.id.btnLogin) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            if (CheckUtil.checkLogin(getContext(), username, password)) {
                // Set before the request is sent, so the next delete press clears the password
                // whether or not the login succeeds.
                clearPasswordOnDelete = true;
                // onStart and onComplete drive the login button's busy state. Only onSuccess
                // closes the dialog.
                EmailManager.getInstance().loginWithEmail(activity, username, password, new UserApiActionCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        dismiss();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        loginButton.stop();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loginButton.start();
                    }
                });
            }
        } else if (v.getId() == thirdLoginTextView.getId()) {
            EntryProvider.openThirdPartyLoginActivity(true);
            dismiss();
        }
    }
}
