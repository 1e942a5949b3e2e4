/*
 * Presents provider entries and sends a tap to the matching helper's login, register or bind call.
 * The mode is read from the intent once in bindViews and kept in accountType. onCreateActivity
 * fixes the order: views and mode first, then mode-specific title and labels, then click wiring,
 * and finally tag-based visibility. In bind mode with a security PWD on, the tapped view id is
 * held in pendingViewId until a VerifySecurityPwdSuccessEvent arrives. Account-info changes
 * relabel and disable providers that already carry a name, and EventBus subscriptions keep the
 * security-PWD tooltip current.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.NetWorkUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.login.EmailLoginHelper;
import com.ixriza.sdk.entry.login.FacebookLoginHelper;
import com.ixriza.sdk.entry.login.GoogleLoginHelper;
import com.ixriza.sdk.entry.login.HuaweiLoginHelper;
import com.ixriza.sdk.entry.login.QqLoginHelper;
import com.ixriza.sdk.entry.login.WechatLoginHelper;
import com.ixriza.sdk.entry.util.ViewUtil;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * UC account type screen with three modes (login / register / bind), chosen by the
 * {@code select_account_type_key} intent extra.
 * <ul>
 *   <li>Login ({@code 1}): provider entries with login copy.</li>
 *   <li>Register ({@code 2}): provider entries with register copy.</li>
 *   <li>Bind ({@code 3}): provider entries with bind copy; a guest account is synced first, otherwise
 *       the bound provider names and the optional security-PWD tooltip are shown.</li>
 * </ul>
 * Click handling is proxied through {@link ViewUtil.ClickProxy}; in bind mode with security PWD enabled
 * the click is handled only after the security PWD has been verified.
 * Also listens for {@link SecurityPwdSwitchStatusChangedEvent} to refresh the tooltip.
 */
public class SelectAccountTypeActivity extends BaseUserActivity implements View.OnClickListener,
        AccountManager.OnAccountInfoChangedListener {

    /**
     * Values of the select_account_type_key extra. Any other value gets no labels in bindViews,
     * but applyModeUi and every provider method treat it as register, because they test only for
     * login and bind.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_BIND = 3;
    private LinearLayout huaweiBt;
    private LinearLayout facebookBt;
    private LinearLayout emailBt;
    private LinearLayout googleBt;
    private LinearLayout wechatBt;
    private LinearLayout qqBt;
    private TextView huaweiTv;
    private TextView googleTv;
    private TextView emailTv;
    private TextView facebookTv;
    private TextView hintTv;
    private TextView securityPwdHintTv;
    private TextView wechatTv;
    private TextView qqTv;

    final SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();
    /**
     * Created once with this activity and reused by every provider call that takes a callback.
     */
    final UserApiActionCallback userCallback = new SelectAccountTypeProgressCallback(this);
    /**
     * Starts as login and is overwritten from the intent in bindViews; every later method reads
     * it, so bindViews must run before them.
     */
    private int accountType = TYPE_LOGIN;
    private boolean selectionPending = false;

    private View.OnClickListener clickProxy = new ViewUtil.ClickProxy(this);
    /**
     * View id of the tap waiting for security PWD verification; -1 means none. Only the most
     * recent tap is kept, because a second tap overwrites the first.
     */
    private int pendingViewId = -1;

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_choose_account_type;
    }

    /**
     * Runs in every mode, not only bind, so a login or register screen also relabels and disables
     * providers whose names appear in the new info.
     */
    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        bindAccountNames(accountInfo);
    }

    /**
     * Every result is handed to all three of the Facebook, Google and Huawei helpers; WeChat and
     * QQ get nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        HuaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In bind mode with the user's security PWD enabled, the tap is not acted on yet: its id is
     * stored, the verify dialog is shown, and onVerifySecurityPwdSuccess replays it later.
     * Otherwise the tap goes straight to handleAccountClick.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (accountType == TYPE_BIND && SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
            pendingViewId = viewId;
            SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
        } else {
            handleAccountClick(viewId);
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice;
        // onDestroy unregisters without such a check.
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // bindViews sets accountType, which applyModeUi reads; swapping these two calls would
        // build the UI for the default login mode.
        bindViews();
        applyModeUi();
        bindClickListeners();
        applyLoginTypeTags();
    }

    @Override
    protected void onDestroy() {
        // Undoes the AccountManager and EventBus registrations made in onCreateActivity and
        // releases the Google and Facebook helpers.
        super.onDestroy();
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleLoginHelper.release();
        FacebookLoginHelper.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-evaluates the tooltip on the main thread whenever the switch changes, whatever the mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchStatusChangedEvent event) {
        refreshSecurityPwdHint();
    }

    /**
     * Replays the held tap after a successful verification; with pendingViewId at -1,
     * verifications not started from this screen do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(VerifySecurityPwdSuccessEvent event) {
        if (pendingViewId != -1) {
            handleAccountClick(pendingViewId);
        }
    }

    /**
     * Checks connectivity, then dispatches by comparing the id with each button's id. An id that
     * matches no button does nothing but still clears pendingViewId.
     */
    private void handleAccountClick(int viewId) {
        boolean status = NetWorkUtil.isConnected();
        // This early return leaves pendingViewId as it is, so a later verify-success event would
        // try the same tap again.
        if (!status) {
            ToastUtil.showToastShort(getApplicationContext(), getString(R.string.sdk_hint_no_signal));
            return;
        }

        if (viewId == this.facebookBt.getId()) {
            facebookLogin();
        } else if (viewId == this.emailBt.getId()) {
            emailLogin();
        } else if (viewId == this.googleBt.getId()) {
            googleLogin();
        } else if (viewId == this.wechatBt.getId()) {
            wechatLogin();
        } else if (viewId == this.qqBt.getId()) {
            qqLogin();
        } else if (viewId == this.huaweiBt.getId()) {
            huaweiLogin();
        }
        pendingViewId = -1;
    }

    /**
     * Looks up all views and reads the mode. The Huawei label is not set here in any mode.
     */
    public void bindViews() {
        huaweiBt = (LinearLayout) findViewById(R.id.select_huawei_bt);
        facebookBt = (LinearLayout) findViewById(R.id.select_facebook_bt);
        emailBt = (LinearLayout) findViewById(R.id.select_email_bt);
        googleBt = (LinearLayout) findViewById(R.id.select_google_bt);
        huaweiTv = (TextView) findViewById(R.id.huawei_tv);
        googleTv = (TextView) findViewById(R.id.google_tv);
        emailTv = (TextView) findViewById(R.id.email_tv);
        facebookTv = (TextView) findViewById(R.id.facebook_tv);
        hintTv = (TextView) findViewById(R.id.hint_tv);
        securityPwdHintTv = (TextView) findViewById(R.id.security_pwd_hint_tv);
        wechatBt = (LinearLayout) findViewById(R.id.select_wechat_bt);
        wechatTv = (TextView) findViewById(R.id.wechat_tv);
        qqBt = (LinearLayout) findViewById(R.id.select_qq_bt);
        qqTv = (TextView) findViewById(R.id.qq_tv);

        Intent intent = getIntent();
        // A missing extra defaults to login.
        accountType = intent.getIntExtra("select_account_type_key", TYPE_LOGIN);
        // Mode-specific labels; applyModeUi later sets the Facebook label again for the same mode.
        switch (accountType) {
            case TYPE_LOGIN:
                googleTv.setText(R.string.sdk_uc_login_btn_gg);
                emailTv.setText(R.string.sdk_uc_login_btn_email);
                facebookTv.setText(R.string.sdk_uc_login_btn_fb);
                wechatTv.setText(R.string.sdk_uc_login_btn_wx);
                qqTv.setText(R.string.sdk_uc_login_btn_qq);
                break;
            case TYPE_REGISTER:
                googleTv.setText(R.string.sdk_uc_reg_btn_gg);
                emailTv.setText(R.string.sdk_uc_reg_btn_email);
                facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
                wechatTv.setText(R.string.sdk_uc_reg_btn_wx);
                qqTv.setText(R.string.sdk_uc_reg_btn_qq);
                break;
            case TYPE_BIND:
                googleTv.setText(R.string.sdk_uc_bind_btn_gg);
                emailTv.setText(R.string.sdk_uc_bind_btn_email);
                facebookTv.setText(R.string.sdk_uc_bind_btn_fb);
                wechatTv.setText(R.string.sdk_uc_bind_btn_wx);
                qqTv.setText(R.string.sdk_uc_bind_btn_qq);
                break;
        }
    }

    /**
     * For each non-empty name, the name replaces the button label and the button is disabled and
     * dimmed to 0.6 alpha. Empty names leave their button untouched. Nothing here re-enables a
     * button, so one disabled earlier stays disabled even if its name later comes back empty. A
     * null account returns at once.
     */
    void bindAccountNames(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        String huaweiName = accountInfo.getHuaWeiName();
        if (!TextUtils.isEmpty(huaweiName)) {
            huaweiTv.setText(huaweiName);
            huaweiBt.setEnabled(false);
            huaweiBt.setAlpha(0.6f);
        }

        String facebookName = accountInfo.getFacebookName();
        if (!TextUtils.isEmpty(facebookName)) {
            facebookTv.setText(facebookName);
            facebookBt.setEnabled(false);
            facebookBt.setAlpha(0.6f);
        }

        // The email entry shows the account's plain name rather than a provider-specific one.
        String name = accountInfo.getName();
        if (!TextUtils.isEmpty(name)) {
            emailTv.setText(name);
            emailBt.setEnabled(false);
            emailBt.setAlpha(0.6f);
        }

        String googleName = accountInfo.getGoogleName();
        if (!TextUtils.isEmpty(googleName)) {
            googleTv.setText(googleName);
            googleBt.setEnabled(false);
            googleBt.setAlpha(0.6f);
        }

        String wechatName = accountInfo.getWechatName();
        if (!TextUtils.isEmpty(wechatName)) {
            wechatTv.setText(wechatName);
            wechatBt.setEnabled(false);
            wechatBt.setAlpha(0.6f);
        }

        String qqName = accountInfo.getQqName();
        if (!TextUtils.isEmpty(qqName)) {
            qqTv.setText(qqName);
            qqBt.setEnabled(false);
            qqBt.setAlpha(0.6f);
        }
    }

    /**
     * Each provider method follows the same three-way dispatch: login, then bind, else register.
     * Huawei and Google bind pass true, while Facebook, WeChat and QQ bind pass the current user
     * id.
     */
    private void huaweiLogin() {
        if (accountType == TYPE_LOGIN) {
            HuaweiLoginHelper.login(this, userCallback);
        } else if (accountType == TYPE_BIND) {
            HuaweiLoginHelper.bind(this, true, userCallback);
        } else {
            HuaweiLoginHelper.register(this, userCallback);
        }
    }

    private void facebookLogin() {
        if (accountType == TYPE_LOGIN) {
            FacebookLoginHelper.login(this, userCallback);
        } else {
            if (accountType == TYPE_BIND) {
                FacebookLoginHelper.bind(this, AccountManager.getInstance().getUserId(), userCallback);
            } else {
                FacebookLoginHelper.register(this, userCallback);
            }
        }

    }

    /**
     * The email helper takes no callback, so userCallback plays no part on this path.
     */
    private void emailLogin() {
        if (accountType == TYPE_LOGIN) {
            EmailLoginHelper.login(this);
        } else if (accountType == TYPE_BIND) {
            EmailLoginHelper.bind(this);
        } else {
            EmailLoginHelper.register(this);
        }

    }

    private void googleLogin() {
        if (accountType == TYPE_LOGIN) {
            GoogleLoginHelper.login(this, userCallback);
        } else if (accountType == TYPE_BIND) {
            GoogleLoginHelper.bind(this, true, userCallback);
        } else {
            GoogleLoginHelper.register(this, userCallback);
        }
    }

    private void wechatLogin() {
        if (accountType == TYPE_LOGIN) {
            WechatLoginHelper.login(this, userCallback);
        } else {
            if (accountType == TYPE_BIND) {
                WechatLoginHelper.bind(this, AccountManager.getInstance().getUserId(), userCallback);
            } else {
                WechatLoginHelper.register(this, userCallback);
            }
        }

    }

    private void qqLogin() {
        if (accountType == TYPE_LOGIN) {
            QqLoginHelper.login(this, userCallback);
        } else {
            if (accountType == TYPE_BIND) {
                QqLoginHelper.bind(this, AccountManager.getInstance().getUserId(), userCallback);
            } else {
                QqLoginHelper.register(this, userCallback);
            }
        }

    }

    /**
     * All six buttons get the shared proxy, which is built around this activity, rather than this
     * activity itself.
     */
    public void bindClickListeners() {
        this.huaweiBt.setOnClickListener(clickProxy);
        this.emailBt.setOnClickListener(clickProxy);
        this.facebookBt.setOnClickListener(clickProxy);
        this.googleBt.setOnClickListener(clickProxy);
        this.wechatBt.setOnClickListener(clickProxy);
        this.qqBt.setOnClickListener(clickProxy);
    }

    /**
     * Huawei is not in the VISIBLE list, so its visibility comes from the layout and from
     * applyLoginTypeTags.
     */
    private void applyModeUi() {
        // 先显示各入口，再按模式设置标题和文案（登录/注册/绑定）
        facebookBt.setVisibility(View.VISIBLE);
        googleBt.setVisibility(View.VISIBLE);
        emailBt.setVisibility(View.VISIBLE);
        wechatBt.setVisibility(View.VISIBLE);
        qqBt.setVisibility(View.VISIBLE);

        if (accountType == TYPE_LOGIN) {
            // 登录页
            setTitle(getString(R.string.sdk_switch_account_button));
            hintTv.setText(R.string.sdk_switch_account_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_login_btn_fb);
        } else if (accountType == TYPE_BIND) {
            // 绑定页
            setTitle(getString(R.string.sdk_bind_account_view_title));
            hintTv.setText(R.string.sdk_bind_account_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_bind_btn_fb);
            // Names and the tooltip are filled here only for a non-guest or a null account. A null
            // account makes bindAccountNames return at once, but the tooltip is still refreshed.
            final AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
            // For a guest, neither names nor the tooltip are set on this path; a sync is started
            // with a callback that holds this activity and the account.
            if (loginedAccount != null && loginedAccount.isGuest()) {
                // 游客账号先同步账号信息
                LoginManager.getInstance().sync(loginedAccount.getUserId(), new SelectAccountTypeBindCallback(this, loginedAccount));
            } else {
                bindAccountNames(loginedAccount);
                refreshSecurityPwdHint();
            }
        } else {
            // 注册页
            setTitle(getString(R.string.sdk_start_a_new_game_view_title));
            hintTv.setText(R.string.sdk_start_a_new_game_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
        }
    }

    /**
     * Tags are set before the six buttons are handed to the visibility helper. This runs after
     * applyModeUi, so the visibility it sets is the one left in place.
     */
    private void applyLoginTypeTags() {
        huaweiBt.setTag("huawei");
        facebookBt.setTag("facebook");
        googleBt.setTag("google");
        emailBt.setTag("email");
        wechatBt.setTag("wechat");
        qqBt.setTag("qq");
        ViewUtil.toggleViewsVisibilityByUcLoginType(huaweiBt, facebookBt, googleBt, emailBt, wechatBt, qqBt);
    }

    /**
     * Shows the tooltip only when the feature is enabled and the switch is unchecked. In every
     * other case it is hidden; for example, enabled but checked gives GONE.
     */
    final void refreshSecurityPwdHint() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                securityPwdHintTv.setVisibility(View.GONE);
            } else {
                securityPwdHintTv.setVisibility(View.VISIBLE);
                securityPwdHintTv.setText(buildSecurityPwdTooltip());
                // The transparent highlight hides the press colour on the link, and
                // LinkMovementMethod passes taps to the span's range.
                securityPwdHintTv.setHighlightColor(getResources().getColor(R.color.omt_sdk_core_transparent));
                securityPwdHintTv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            securityPwdHintTv.setVisibility(View.GONE);
        }
    }

    /**
     * Underlines, colours and attaches SecurityPwdClickableSpan to the first occurrence of the
     * keyword. For example, content "Set a security password now" with keyword "security password"
     * gives start 6 and end 6 + 17 = 23, so the spans cover indices 6 to 22. If the keyword is not
     * found, the plain text is returned with no spans.
     */
    private SpannableString buildSecurityPwdTooltip() {
        String content = getString(R.string.sdk_bind_account_for_security_pwd_tooltip);
        SpannableString spannableString = new SpannableString(content);
        String keyword = getString(R.string.sdk_bind_account_for_security_pwd_tooltip_keyword);
        int start = content.indexOf(keyword);
        if (start == -1) {
            return spannableString;
        }
        int end = start + keyword.length();
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new SecurityPwdClickableSpan(this), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.omt_sdk_uc_guest_info_warning_content)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
