/*
 * Shows a dialog-style login chooser. A tapped provider button starts that provider's login helper
 * with a new callback instance, while email opens the email login on the game activity. On create
 * it reads skip_from_login, binds views, labels rows with names from the account returned by
 * getAccountFromSp, then registers for account changes and applies tag-based visibility. Any
 * non-null account change closes the screen. Back acts only when the skip flag is set, and a down
 * event outside the window is consumed.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.login.EmailLoginHelper;
import com.ixriza.sdk.entry.login.FacebookLoginHelper;
import com.ixriza.sdk.entry.login.GoogleLoginHelper;
import com.ixriza.sdk.entry.login.HuaweiLoginHelper;
import com.ixriza.sdk.entry.login.QqLoginHelper;
import com.ixriza.sdk.entry.login.WechatLoginHelper;
import com.ixriza.sdk.entry.util.ViewUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

public class ThirdPartyLoginActivity extends BaseUserActivity implements View.OnClickListener, AccountManager.OnAccountInfoChangedListener {

    private LinearLayout huaweiLoginBt;
    private LinearLayout facebookLoginBt;
    private LinearLayout emailLoginBt;
    private LinearLayout googleLoginBt;
    private LinearLayout wechatLoginBt;
    private LinearLayout qqLoginBt;

    private TextView huaweiNameTv;
    private TextView facebookNameTv;
    private TextView googleNameTv;
    private TextView wechatNameTv;
    private TextView qqNameTv;
    /**
     * Read once in onCreateActivity and used only by onBackPressed.
     */
    private boolean skipFromLogin;

    SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();

    private View.OnClickListener clickProxy = new ViewUtil.ClickProxy(this);

    private void readSkipFlag() {
        Intent intent = getIntent();
        skipFromLogin = intent.getBooleanExtra("skip_from_login", false);
    }

    /**
     * The title is wrapped in "・" on both sides. Only the Facebook, email and Google rows are
     * forced visible here; Huawei, WeChat and QQ keep their layout visibility until
     * applyLoginTypeTags.
     */
    private void bindViews() {
        huaweiLoginBt = (LinearLayout) findViewById(R.id.huawei_login_bt);
        facebookLoginBt = (LinearLayout) findViewById(R.id.facebook_login_bt);
        emailLoginBt = (LinearLayout) findViewById(R.id.email_login_bt);
        googleLoginBt = (LinearLayout) findViewById(R.id.google_login_bt);
        huaweiNameTv = (TextView) findViewById(R.id.hwname_tv);
        facebookNameTv = (TextView) findViewById(R.id.fbname_tv);
        googleNameTv = (TextView) findViewById(R.id.ggname_tv);
        wechatLoginBt = (LinearLayout) findViewById(R.id.wechat_login_bt);
        qqLoginBt = (LinearLayout) findViewById(R.id.qq_login_bt);
        wechatNameTv = (TextView) findViewById(R.id.wechat_name_tv);
        qqNameTv = (TextView) findViewById(R.id.qq_name_tv);
        TextView ivTitle = (TextView) findViewById(R.id.ivTitle);
        ivTitle.setText("・" + getString(R.string.sdk_login_view_title) + "・");

        facebookLoginBt.setVisibility(View.VISIBLE);
        emailLoginBt.setVisibility(View.VISIBLE);
        googleLoginBt.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        huaweiLoginBt.setOnClickListener(clickProxy);
        facebookLoginBt.setOnClickListener(clickProxy);
        emailLoginBt.setOnClickListener(clickProxy);
        googleLoginBt.setOnClickListener(clickProxy);
        wechatLoginBt.setOnClickListener(clickProxy);
        qqLoginBt.setOnClickListener(clickProxy);
    }

    /**
     * Each name view shows its name when non-empty and is hidden otherwise. With no stored
     * account, the views keep their layout state. No Huawei name is shown here.
     */
    private void showAccountNames() {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();
        if (accountInfo != null) {
            String facebookName = accountInfo.getFacebookName();
            String googleName = accountInfo.getGoogleName();
            String wechatName = accountInfo.getWechatName();
            String qqName = accountInfo.getQqName();
            if (!TextUtils.isEmpty(facebookName)) {
                facebookNameTv.setText(facebookName);
                facebookNameTv.setVisibility(View.VISIBLE);
            } else {
                facebookNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(googleName)) {
                googleNameTv.setText(googleName);
                googleNameTv.setVisibility(View.VISIBLE);
            } else {
                googleNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(wechatName)) {
                wechatNameTv.setText(wechatName);
                wechatNameTv.setVisibility(View.VISIBLE);
            } else {
                wechatNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qqName)) {
                qqNameTv.setText(qqName);
                qqNameTv.setVisibility(View.VISIBLE);
            } else {
                qqNameTv.setVisibility(View.GONE);
            }
        }
    }

    private void huaweiLogin() {
        HuaweiLoginHelper.login(this, new ThirdPartyLoginSafeProgressCallback(this));
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_login_third_party;
    }

    /**
     * Any non-null account info closes the screen, whichever provider produced it; null is
     * ignored.
     */
    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        if (null != accountInfo) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        // Google results go through IxriZaAccount.onGoogleLoginResult rather than
        // GoogleLoginHelper.
        IxriZaAccount.onGoogleLoginResult(requestCode, resultCode, data);
        HuaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is never called, so without the flag a back press does nothing and the screen stays
     * open. With the flag, email login opens on the game activity and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (skipFromLogin) {
            EmailLoginHelper.openLogin(IxriZaCore.getGameActivity(), false);
            finish();
        }
    }

    /**
     * Compares the tapped id with each button's id; each provider call gets a fresh callback
     * instance of the type shown.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == facebookLoginBt.getId()) {
            FacebookLoginHelper.login(this, new ThirdPartyLoginProgressCallback(this));
        } else if (view.getId() == emailLoginBt.getId()) {
            EmailLoginHelper.openLogin(IxriZaCore.getGameActivity(), false);
        } else if (view.getId() == googleLoginBt.getId()) {
            GoogleLoginHelper.login(this, new ThirdPartyLoginBindCallback(this));
        } else if (view.getId() == wechatLoginBt.getId()) {
            WechatLoginHelper.login(this, new ThirdPartyLoginUnbindCallback(this));
        } else if (view.getId() == qqLoginBt.getId()) {
            QqLoginHelper.login(this, new ThirdPartyLoginLogoutCallback(this));
        } else if (view.getId() == huaweiLoginBt.getId()) {
            huaweiLogin();
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // showAccountNames runs before the listener is registered, so the labels reflect the
        // stored account at creation. Later changes close the screen instead of relabelling it.
        setActivityDialogPadding();
        readSkipFlag();
        bindViews();
        bindClickListeners();
        showAccountNames();
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        applyLoginTypeTags();
    }

    @Override
    protected void onDestroy() {
        // Only the Google and Facebook helpers are released here; Huawei, WeChat and QQ are not.
        super.onDestroy();
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleLoginHelper.release();
        FacebookLoginHelper.release();
    }

    /**
     * Returning true for a down event outside the window skips Activity.onTouchEvent, which would
     * otherwise finish an activity set to close on an outside touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 窗口外的按下事件直接消费
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean needShowHeader() {
        return false;
    }

    /**
     * Tags go on before the six rows are passed to the visibility helper. As the last step of
     * creation, its settings win over the VISIBLE set in bindViews.
     */
    private void applyLoginTypeTags() {
        huaweiLoginBt.setTag("huawei");
        wechatLoginBt.setTag("wechat");
        qqLoginBt.setTag("qq");
        facebookLoginBt.setTag("facebook");
        googleLoginBt.setTag("google");
        emailLoginBt.setTag("email");
        ViewUtil.toggleViewsVisibilityByUcLoginType(huaweiLoginBt, facebookLoginBt, googleLoginBt, emailLoginBt, wechatLoginBt, qqLoginBt);
    }

    /**
     * A point counts as outside only beyond the decor view's bounds plus the window touch slop.
     * For example, with slop 16 and width 800, x = -20 is outside because it is below -16, while x
     * = 810 is inside because it is not above 816.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

}
