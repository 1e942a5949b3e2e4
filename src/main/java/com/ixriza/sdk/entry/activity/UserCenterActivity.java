/*
 * Runs the account center screen, which is either a guest layout or a normal layout listing each
 * linked sign-in platform. It offers controls to switch account, start a new game, bind, manage
 * the email password and manage the security password. Both layouts come from ViewStubs that are
 * inflated on first use and only shown or hidden afterwards. updateAccountInfo picks the layout
 * from the logged-in account and runs again whenever AccountManager reports a change. Each
 * platform row carries two tags: a platform key from setContainerTags and a status from
 * updateLoginItem, which the email and Facebook helpers read afterwards. Email actions behind a
 * security password are resumed by an EventBus success event using pendingVerifyId.
 */
package com.ixriza.sdk.entry.activity;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.login.EmailLoginHelper;
import com.ixriza.sdk.entry.login.FacebookLoginHelper;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.facebook.FacebookDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseUserActivity implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AccountManager.OnAccountInfoChangedListener,
        FacebookDispatcher.OnFacebookStatusChangeListener{

    /**
     * Row states stored on each platform container under TAG_STATUS_KEY by updateLoginItem: 1
     * means no name is linked, 2 means linked but the platform is unsupported by SDKConfigManager,
     * and 3 means linked and supported.
     */
    private static final int STATUS_UNBOUND = 1;
    private static final int STATUS_UNSUPPORTED = 2;
    private static final int STATUS_BOUND = 3;
    /**
     * Key for the status tag slot. View keeps keyed tags apart from the plain tag, so the platform
     * key set by setContainerTags survives alongside the status.
     */
    private static final int TAG_STATUS_KEY = R.id.omt_uc_status;
    /**
     * Holds the view id of the email action (change password or verify email) that waits for
     * security password verification. It is 0 before any click and -1 after the pending action has
     * run.
     */
    private int pendingVerifyId;
    /**
     * These two buttons have their widths equalised by onGlobalLayout.
     */
    private Button switchButton;
    private Button startNewGameButton;
    private TextView facebookStatusTextView;
    private View guestView;
    private View normalView;
    private TextView instagramStatusTextView;
    private TextView allGoogleStatusTextView;
    private TextView wechatStatusTextView;
    private TextView qqStatusTextView;
    private TextView huaweiStatusTextView;
    private TextView emailStatusTextView;
    private TextView verifyEmailTextView;
    private TextView changePwdTextView;
    /**
     * Each platform row and its divider line are hidden together when no name is linked to that
     * platform.
     */
    private View instagramContainer;
    private View facebookContainer;
    private View allGoogleContainer;
    private View wechatContainer;
    private View qqContainer;
    private View huaweiContainer;
    private View emailContainer;
    private View instagramDividerLine;
    private View facebookDividerLine;
    private View allGoogleDividerLine;
    private View wechatDividerLine;
    private View qqDividerLine;
    private View huaweiDividerLine;
    private View emailDividerLine;
    private TextView logoutFbTextView;
    private TextView bindTextView;
    private View faqView;
    private View securityPwdView;
    private View bottomOperationView;
    private View securityPwdContainer;
    private SwitchCompat securityPwdSwitch;
    private TextView changeSecurityPwdTextView;

    /**
     * Set once the two buttons have been aligned, so later layout passes skip the width work even
     * though the listener stays attached.
     */
    private boolean globalLayoutHandled = false;

    /*************************************************  common method area **********************************************************/

    private void setContainerTags() {
        // updateLoginItem reads these platform keys and passes them to
        // SDKConfigManager.isSupported, so they must be set before it runs.
        instagramContainer.setTag("instagram");
        facebookContainer.setTag("facebook");
        allGoogleContainer.setTag("google");
        wechatContainer.setTag("wechat");
        qqContainer.setTag("qq");
        huaweiContainer.setTag("huawei");
        emailContainer.setTag("email");

        instagramDividerLine.setTag("instagram");
        facebookDividerLine.setTag("facebook");
        allGoogleDividerLine.setTag("google");
        wechatDividerLine.setTag("wechat");
        qqDividerLine.setTag("qq");
        huaweiDividerLine.setTag("huawei");
        emailDividerLine.setTag("email");
    }

    private void showGuestView() {
        // A ViewStub inflates only once and then leaves the hierarchy, so the inflated view is
        // cached and later calls only make it visible again.
        if (this.guestView == null) {
            this.guestView = ((ViewStub) findViewById(R.id.guest_vs)).inflate();
        } else {
            this.guestView.setVisibility(View.VISIBLE);
        }
        if (normalView != null) {
            normalView.setVisibility(View.GONE);
        }
        // The security password and bottom operation panels exist only if landscape inflated them,
        // so they are hidden here together with the normal layout.
        if (isLandscape()) {
            if (securityPwdView != null) {
                securityPwdView.setVisibility(View.GONE);
            }
            if (bottomOperationView != null) {
                bottomOperationView.setVisibility(View.GONE);
            }
        }
    }

    private void showNormalView() {
        // The first call inflates the normal layout and looks up every row view. Later calls skip
        // the lookups and only toggle visibility, so the fields stay bound to the first inflation.
        if (normalView == null) {
            normalView = ((ViewStub) findViewById(R.id.normal_vs)).inflate();
            // In landscape these two panels come from their own stubs; the null checks keep each
            // stub from being inflated more than once.
            if (isLandscape()) {
                if (securityPwdView == null) {
                    securityPwdView = ((ViewStub) findViewById(R.id.security_pwd_vs)).inflate();
                }
                if (bottomOperationView == null) {
                    bottomOperationView = ((ViewStub) findViewById(R.id.bottom_operation)).inflate();
                }
            }
            allGoogleStatusTextView = findViewById(R.id.normal_googleplus_status_tv);
            wechatStatusTextView = findViewById(R.id.normal_wechat_status_tv);
            qqStatusTextView = findViewById(R.id.normal_qq_status_tv);
            huaweiStatusTextView = findViewById(R.id.normal_huawei_status_tv);
            emailStatusTextView = findViewById(R.id.normal_email_tv);
            verifyEmailTextView = findViewById(R.id.normal_verify_email_tv);
            changePwdTextView = findViewById(R.id.normal_change_pwd_tv);

            instagramContainer = findViewById(R.id.instagram_container);
            facebookContainer = findViewById(R.id.facebook_container);
            allGoogleContainer = findViewById(R.id.googleplay_container);
            wechatContainer = findViewById(R.id.wechat_container);
            qqContainer = findViewById(R.id.qq_container);
            huaweiContainer = findViewById(R.id.huawei_container);
            emailContainer = findViewById(R.id.email_container);

            instagramDividerLine = findViewById(R.id.instagram_divider_line);
            facebookDividerLine = findViewById(R.id.facebook_divider_line);
            allGoogleDividerLine = findViewById(R.id.googleplay_divider_line);
            wechatDividerLine = findViewById(R.id.wechat_divider_line);
            qqDividerLine = findViewById(R.id.qq_divider_line);
            huaweiDividerLine = findViewById(R.id.huawei_divider_line);
            emailDividerLine = findViewById(R.id.email_divider_line);

            instagramStatusTextView = this.findViewById(R.id.normal_instagram_status_tv);

            // Underlines the action links. ANTI_ALIAS is passed as well because setFlags replaces
            // every existing paint flag rather than adding to them.
            changePwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            verifyEmailTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            facebookStatusTextView = findViewById(R.id.normal_facebook_status_tv);

            logoutFbTextView = findViewById(R.id.logout_fb_tv);
            logoutFbTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            changePwdTextView.setOnClickListener(this);
            verifyEmailTextView.setOnClickListener(this);

            // In the security password row, the label opens an explanation dialog, while the
            // switch and the change link are routed through onClick.
            securityPwdContainer = findViewById(R.id.security_pwd_container);
            findViewById(R.id.security_pwd_label_tv).setOnClickListener(this);
            securityPwdSwitch = findViewById(R.id.security_pwd_switch_btn);
            securityPwdSwitch.setOnClickListener(this);
            changeSecurityPwdTextView = findViewById(R.id.change_security_pwd_tv);
            changeSecurityPwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            changeSecurityPwdTextView.setOnClickListener(this);
        } else {
            normalView.setVisibility(View.VISIBLE);
            if (isLandscape()) {
                if (securityPwdView != null) {
                    securityPwdView.setVisibility(View.VISIBLE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.VISIBLE);
                }
            } else {
                if (securityPwdView != null) {
                    securityPwdView.setVisibility(View.GONE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.GONE);
                }
            }
        }
        // Needs the security password views found by the first-time lookups above, which is why it
        // runs after them.
        refreshSecurityPwdState();
        if (guestView != null) {
            guestView.setVisibility(View.GONE);
        }
    }

    private void refreshSecurityPwdState() {
        // When the feature is off, the whole row hides. When it is on, the switch mirrors the
        // stored choice, and the change link appears only while the switch is checked.
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            securityPwdContainer.setVisibility(View.VISIBLE);
            boolean checked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked();
            securityPwdSwitch.setChecked(checked);
            if (checked) {
                changeSecurityPwdTextView.setVisibility(View.VISIBLE);
            } else {
                changeSecurityPwdTextView.setVisibility(View.GONE);
            }
        } else {
            securityPwdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current configuration on each call, so layout choices follow the orientation at
     * that moment.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void toggleSecurityPwd() {
        // the click has already toggled the switch; restore it and let the dialog decide
        boolean checked = securityPwdSwitch.isChecked();
        securityPwdSwitch.setChecked(!checked);
        // Example: the switch was on, and the tap turned it off, so checked is false. It is set
        // back to on, and this branch logs "close" and shows the close dialog. Starting from off,
        // the same steps lead to the set dialog.
        if (securityPwdSwitch.isChecked()) {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "close");
            SecurityPwdManager.getInstance().showCloseSecurityPwdDialog(UserCenterActivity.this);
        } else {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "open");
            SecurityPwdManager.getInstance().showSetSecurityPwdDialog(UserCenterActivity.this);
        }
    }

    /*************************************************  custom method area **********************************************************/
    public void initViews() {
        switchButton = findViewById(R.id.switch_bt);
        startNewGameButton = findViewById(R.id.start_newgame_bt);
        TextView versionTextView = findViewById(R.id.version_tv);
        // Outside HTTP release mode the build label is shown, built as "Build v" + SDK version +
        // "." + publish date.
        if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
            versionTextView.setVisibility(View.VISIBLE);
            versionTextView.setText("Build v"+ IxriZaCore.getSdkVersion() + "." + IxriZaCore.getSdkPublishDate());
        } else {
            versionTextView.setVisibility(View.GONE);
        }

        // Draws the first layout from the current logged-in account; later changes arrive through
        // onAccountInfoChanged.
        updateAccountInfo(AccountManager.getInstance().getLoginedAccount());
    }

    public void bindListeners() {
        switchButton.setOnClickListener(this);
        startNewGameButton.setOnClickListener(this);
        // This layout callback equalises the two button widths once they have been measured.
        switchButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_main;
    }

    /*************************************************  over ride method area **********************************************************/
    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        updateAccountInfo(accountInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switch and new game follow one pattern. A null or guest account first sees a warning
        // dialog whose confirm opens the account-type screen. Any other account goes there
        // directly, with type 1 for switch and type 2 for new game.
        if (id == R.id.switch_bt) {
            AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
            if (loginedAccount == null || loginedAccount.isGuest()) {
                new TipDialog.Builder(this)
                        .setTitle(R.string.sdk_warning_title)
                        .setMessage(R.string.sdk_switch_account_for_no_data_tooltip)
                        .setPositiveButton(R.string.sdk_confirm_button, new SwitchAccountConfirmListener(this))
                        .setNegativeButton(R.string.sdk_cancel_button, null)
                        .show();
            } else {
                ActivityNavigator.startSelectAccountType(this, 1);
            }
        } else if (id == R.id.start_newgame_bt) {
            AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
            if (loginedAccount == null || loginedAccount.isGuest()) {
                new TipDialog.Builder(this)
                        .setTitle(R.string.sdk_warning_title)
                        .setMessage(R.string.sdk_start_a_new_game_for_no_data_tooltip)
                        .setPositiveButton(R.string.sdk_confirm_button, new NewGameConfirmListener(this))
                        .setNegativeButton(R.string.sdk_cancel_button, null)
                        .show();
            } else {
                ActivityNavigator.startSelectAccountType(this, 2);
            }
        } else if (id == R.id.normal_change_pwd_tv) {
            // Records which action to resume. If the user has enabled a security password, the
            // action runs only after the verification success event reaches
            // onVerifySecurityPwdSuccess.
            pendingVerifyId = R.id.normal_change_pwd_tv;
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailLoginHelper.showChangePassword(this);
            }
        } else if (id == R.id.normal_verify_email_tv) {
            pendingVerifyId = R.id.normal_verify_email_tv;
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailLoginHelper.showVerifyEmail(this);
            }
        } else if (id == R.id.tv_bind) {
            // Bind opens the account-type screen with type 3 and shows no warning, whatever the
            // account.
            ActivityNavigator.startSelectAccountType(this, 3);
        } else if (id == R.id.logout_fb_tv) {
            new TipDialog.Builder(this)
                    .setMessage(R.string.sdk_disconnect_facebook_tooltip)
                    .setPositiveButton(R.string.sdk_confirm_button, new FacebookLogoutConfirmListener(this))
                    .setNegativeButton(R.string.sdk_cancel_button, null)
                    .show();
        } else if (id == R.id.security_pwd_switch_btn) {
            toggleSecurityPwd();
        } else if (id == R.id.security_pwd_label_tv) {
            new TipDialog.Builder(this)
                    .setMessage(R.string.sdk_security_pwd_hint)
                    .setPositiveButton(R.string.sdk_confirm_button, null)
                    .show();
        } else if (id == R.id.change_security_pwd_tv) {
            SecurityPwdManager.getInstance().showModifySecurityPwdDialog(this);
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setTitle(getString(R.string.sdk_account_view_title));
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        FacebookDispatcher.getInstance().addOnFacebookStatusChangeListener(this);
        // EventBus throws when the same subscriber is registered twice, so the registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews must come before bindListeners, because bindListeners uses the button fields
        // that initViews assigns.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreateActivity, so the shared managers stop calling
        // back into a destroyed activity.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        FacebookDispatcher.getInstance().removeOnFacebookStatusChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        if (globalLayoutHandled) {
            return;
        }

        // If the buttons have not been found yet, the flag stays false so that a later layout pass
        // can retry.
        if (switchButton == null || startNewGameButton == null) {
            return;
        }
        globalLayoutHandled = true;

        //二个按钮宽度对齐
        int switchButtonWidth = switchButton.getWidth();
        int startNewGameButtonWidth = startNewGameButton.getWidth();
        if (switchButtonWidth == startNewGameButtonWidth) {
            //不用对齐
            return;
        }
        // The narrower button is widened to match the wider one. For example, widths of 320 and
        // 280 px leave the new game button at 320 px.
        if (switchButtonWidth > startNewGameButtonWidth) {
            matchButtonWidth(startNewGameButton, switchButtonWidth);
        } else {
            matchButtonWidth(switchButton, startNewGameButtonWidth);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchStatusChangedEvent securityPwdSwitchStatusChangedEvent) {
        // EventBus delivers this on the main thread, which the view updates require.
        refreshSecurityPwdState();
    }

    @Override
    public void onStatusChanged() {
        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // A missing or guest account shows the guest layout, so the Facebook row is left untouched
        // in those cases.
        if (loginedAccount == null) {
            return;
        }
        if(loginedAccount.isGuest()) {
            return;
        }
        String name = loginedAccount.getFacebookName();
        updateFacebookStatus(name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onVerifySecurityPwdSuccess(VerifySecurityPwdSuccessEvent verifySecurityPwdSuccessEvent) {
        // Resumes whichever email action was clicked before verification. Any other value, such as
        // the initial 0, opens nothing.
        if (pendingVerifyId == R.id.normal_verify_email_tv) {
            EmailLoginHelper.showVerifyEmail(this);
        } else if (pendingVerifyId == R.id.normal_change_pwd_tv) {
            EmailLoginHelper.showChangePassword(this);
        }
        // Resets the id so that a later success event without a new click opens nothing.
        pendingVerifyId = -1;
    }

    public void updateAccountInfo(AccountInfo accountInfo) {
        // A null account gets the same guest layout as a guest account.
        if (accountInfo == null || accountInfo.isGuest()) {
            showGuestView();
            bindTextView = guestView.findViewById(R.id.tv_bind);
        } else {
            showNormalView();

            // The platform keys must be in place before updateLoginItem reads them and writes the
            // status tags.
            setContainerTags();

            String fbName = accountInfo.getFacebookName();
            // The email row displays the account name, while the email address is used only to
            // decide whether the verify link shows.
            String emailName = accountInfo.getName();
            String email = accountInfo.getEmail();
            String googlePlusName = accountInfo.getGoogleName();
            String instagramName = accountInfo.getInstagramName();
            String wechatName = accountInfo.getWechatName();
            String qqName = accountInfo.getQqName();
            String huaweiName = accountInfo.getHuaWeiName();

            updateLoginItem(facebookContainer, facebookDividerLine, facebookStatusTextView, fbName);

            updateLoginItem(instagramContainer, instagramDividerLine, instagramStatusTextView, instagramName);

            updateLoginItem(allGoogleContainer, allGoogleDividerLine, allGoogleStatusTextView, googlePlusName);

            updateLoginItem(wechatContainer, wechatDividerLine, wechatStatusTextView, wechatName);

            updateLoginItem(qqContainer, qqDividerLine, qqStatusTextView, qqName);

            updateLoginItem(huaweiContainer, huaweiDividerLine, huaweiStatusTextView, huaweiName);

            updateLoginItem(emailContainer, emailDividerLine, emailStatusTextView, emailName);

            // This call and updateFacebookStatus both read the status tags just written, so they
            // must follow the updateLoginItem calls.
            updateEmailVerifyVisibility(email, emailName);

            updateFacebookStatus(fbName);

            bindTextView = normalView.findViewById(R.id.tv_bind);
        }
        // Falls back to searching the whole activity when the chosen layout has no tv_bind view.
        if (bindTextView == null) {
            bindTextView = findViewById(R.id.tv_bind);
        }
        bindTextView.setOnClickListener(this);

        // A new FAQ listener is created and attached on every refresh.
        faqView = findViewById(R.id.iv_faq);
        faqView.setOnClickListener(new FaqClickListener(this));
    }

    private void updateEmailVerifyVisibility(String email, String emailName) {
        // Unboxes the status tag written by updateLoginItem for the email row, so that method must
        // have tagged the row first.
        int status = (int) emailContainer.getTag(TAG_STATUS_KEY);
        if (status == STATUS_BOUND) {
            changePwdTextView.setVisibility(View.VISIBLE);
            // The verify link shows only for a name without an email address. For example, a name
            // of "player1" with an empty email shows it, and any non-empty email hides it.
            if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(emailName)) {
                verifyEmailTextView.setVisibility(View.VISIBLE);
            } else {
                verifyEmailTextView.setVisibility(View.GONE);
            }
        } else if (status == STATUS_UNBOUND || status == STATUS_UNSUPPORTED) {
            changePwdTextView.setVisibility(View.GONE);
            verifyEmailTextView.setVisibility(View.GONE);
        }
    }

    private void updateLoginItem(View parent, View dividerLine, TextView textView, String name) {
        // An empty or null name means nothing is linked: the row and its divider hide, and the
        // label falls back to the unbound text.
        if (TextUtils.isEmpty(name)) {
            parent.setTag(TAG_STATUS_KEY, STATUS_UNBOUND);
            parent.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            textView.setText(getString(R.string.sdk_status_unbound_info));
            textView.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content));
        } else {
            parent.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            //显示绑定状态、名称
            textView.setText(name);
            // A linked name is always displayed. Support for the platform key decides the status:
            // for example, "wechat" unsupported gives status 2 with the "unable" color, while a
            // supported key gives status 3.
            if (SDKConfigManager.isSupported(parent.getTag().toString())) {
                parent.setTag(TAG_STATUS_KEY, STATUS_BOUND);
                textView.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content));
            } else {
                parent.setTag(TAG_STATUS_KEY, STATUS_UNSUPPORTED);
                textView.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content_unable));
            }
        }
    }

    /**
     * Returns true after applying the width. It returns false when the view is null or the update
     * throws, and in that case logs the failure with the requested width instead of propagating
     * it.
     */
    private boolean matchButtonWidth(View view, int width) {
        if (view == null) {
            return false;
        }
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            // The new width takes effect only in the next layout pass, which requestLayout
            // schedules.
            view.requestLayout();
            return true;
        } catch (Exception e) {
            Map<String, String> logInfo = new HashMap<>();
            logInfo.put("width", String.valueOf(width));
            IxriZaLogger.logError(e, logInfo);
            return false;
        }
    }

    private void updateFacebookStatus(String facebookName) {
        // logoutFbTextView is found only once the normal layout has been inflated, so any earlier
        // call does nothing.
        if (logoutFbTextView == null) {
            return;
        }
        // Relies on updateLoginItem having already tagged the Facebook row with its status.
        int status = (int) facebookContainer.getTag(TAG_STATUS_KEY);
        switch (status) {
            case STATUS_UNBOUND:
                logoutFbTextView.setVisibility(View.GONE);
                facebookStatusTextView.setText(getString(R.string.sdk_status_unbound_info));
                facebookStatusTextView.setTextColor(getResources().getColor(R.color.omt_sdk_uc_unbond));
                break;
            case STATUS_UNSUPPORTED:
                logoutFbTextView.setVisibility(View.GONE);
                // An unsupported row keeps the name, falling back to the unbound text when the
                // name is empty, and shows no logout link.
                facebookStatusTextView.setText(TextUtils.isEmpty(facebookName) ? getString(R.string.sdk_status_unbound_info) : facebookName);
                facebookStatusTextView.setTextColor(getResources().getColor(R.color.omt_sdk_entry_facebook_logout));
                break;
            case STATUS_BOUND:
                // A bound row offers the logout link only while a Facebook session is active.
                // Without one, the name gets a second line carrying the logged-out notice.
                if (FacebookLoginHelper.isLoggedIn()) {
                    logoutFbTextView.setVisibility(View.VISIBLE);
                    logoutFbTextView.setOnClickListener(this);
                    facebookStatusTextView.setText(facebookName);
                    facebookStatusTextView.setTextColor(getResources().getColor(R.color.omt_sdk_uc_logined));
                } else {
                    logoutFbTextView.setVisibility(View.GONE);
                    facebookStatusTextView.setText(facebookName + "\n" + getString(R.string.sdk_logout_info));
                    facebookStatusTextView.setTextColor(getResources().getColor(R.color.omt_sdk_entry_facebook_logout));
                }
                break;
            default:
                break;
        }
    }

}
