package com.ixriza.sdk.entry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.AccountRig;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.dialog.EmailDialog;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens as the game opens them through IxriZaAccount (user centre, account type in
 * its three modes) and as a failed login opens the third-party login: what they show of the account
 * and the login or bind each row starts. Email rows open the email module's entry screen; Google
 * rows reach Play services, which this machine lacks, so Google offers to install them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final int EMAIL_REGISTER = 1;
    private static final int EMAIL_BIND = 2;
    private static final int EMAIL_LOGIN = 3;
    private static final int EMAIL_SWITCH = 4;

    private AccountRig rig;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The email module keeps the preferences of the test that made it first
        Field email = EmailManager.class.getDeclaredField("instance");
        email.setAccessible(true);
        email.set(null, null);
        rig = AccountRig.start();
        // The server's config turns the security password on
        AccountRig.await(() -> ServerConfigManager.getInstance().getServerConfig().isSafePass());
        IxriZaCore.gameOnline("Alice", "p-1", "s-1", "3", "1.0");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void userCenterShowsTheGuestThenTheBoundAccountAndOpensWhatItOffers() throws Exception {
        // Nothing to show before a login
        IxriZaAccount.showUserCenter(rig.activity);
        assertEquals(app.getString(R.string.sdk_failed_to_retrieve_data_tooltip), ShadowToast.getTextOfLatestToast());

        rig.deviceLogin();
        IxriZaAccount.showUserCenter(rig.activity);
        UserCenterActivity center = started(UserCenterActivity.class);
        assertEquals(app.getString(R.string.sdk_account_view_title), header(center));

        // A guest: the bind link, and a warning before switching or starting anew
        click(center.findViewById(R.id.tv_bind));
        assertEquals(3, started().getIntExtra(ActivityNavigator.EXTRA_SELECT_ACCOUNT_TYPE, 0));
        click(center.findViewById(R.id.switch_bt));
        confirmTip(R.string.sdk_switch_account_for_no_data_tooltip);
        assertEquals(1, started().getIntExtra(ActivityNavigator.EXTRA_SELECT_ACCOUNT_TYPE, 0));
        click(center.findViewById(R.id.start_newgame_bt));
        confirmTip(R.string.sdk_start_a_new_game_for_no_data_tooltip);
        assertEquals(2, started().getIntExtra(ActivityNavigator.EXTRA_SELECT_ACCOUNT_TYPE, 0));

        // The guest binds an email: the screen follows the account
        bindEmail("uc@example.com");
        assertTrue(center.findViewById(R.id.email_container).isShown());
        assertEquals("uc@example.com", text(center, R.id.normal_email_tv));
        assertFalse(center.findViewById(R.id.facebook_container).isShown());
        assertFalse(center.findViewById(R.id.googleplay_container).isShown());
        assertTrue(center.findViewById(R.id.normal_change_pwd_tv).isShown());
        // not verified yet
        assertTrue(center.findViewById(R.id.normal_verify_email_tv).isShown());

        // Bound: switching needs no warning; password change opens the email module's dialog
        click(center.findViewById(R.id.switch_bt));
        assertEquals(1, started().getIntExtra(ActivityNavigator.EXTRA_SELECT_ACCOUNT_TYPE, 0));
        click(center.findViewById(R.id.normal_change_pwd_tv));
        assertEquals("ModifyEmailPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        ShadowDialog.getLatestDialog().dismiss();

        // The security password row: off, and its switch offers to set one
        assertTrue(center.findViewById(R.id.security_pwd_container).isShown());
        assertFalse(center.findViewById(R.id.change_security_pwd_tv).isShown());
        click(center.findViewById(R.id.security_pwd_switch_btn));
        assertEquals("SetSecurityPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }

    @Test
    public void accountTypeScreenInItsThreeModes() throws Exception {
        rig.deviceLogin();

        // switch account: email offers the switch form
        IxriZaAccount.showSwitchAccountView(rig.activity);
        SelectAccountTypeActivity login = started(SelectAccountTypeActivity.class);
        assertEquals(app.getString(R.string.sdk_switch_account_button), header(login));
        assertEquals(app.getString(R.string.sdk_uc_login_btn_email), text(login, R.id.email_tv));
        // only the config's login types are offered
        assertTrue(login.findViewById(R.id.select_facebook_bt).isShown());
        assertFalse(login.findViewById(R.id.select_huawei_bt).isShown());
        assertFalse(login.findViewById(R.id.select_wechat_bt).isShown());
        assertFalse(login.findViewById(R.id.select_qq_bt).isShown());
        click(login.findViewById(R.id.select_email_bt));
        assertEquals(EMAIL_SWITCH, started(EmailDialog.class).getIntent().getIntExtra("type", 0));
        click(login.findViewById(R.id.select_google_bt));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // new game: email offers the register form
        IxriZaAccount.showStartNewGameView(rig.activity);
        SelectAccountTypeActivity register = started(SelectAccountTypeActivity.class);
        assertEquals(app.getString(R.string.sdk_start_a_new_game_view_title), header(register));
        assertEquals(app.getString(R.string.sdk_uc_reg_btn_gg), text(register, R.id.google_tv));
        click(register.findViewById(R.id.select_email_bt));
        assertEquals(EMAIL_REGISTER, started(EmailDialog.class).getIntent().getIntExtra("type", 0));

        // bind (the game's showBindAccount): a guest is synced first, then offered the bind forms
        IxriZaAccount.showBindAccountView(rig.activity);
        SelectAccountTypeActivity bind = started(SelectAccountTypeActivity.class);
        AccountRig.await(() -> rig.standIn.requests().stream().anyMatch(r -> r.path.equals("/user/sync")));
        assertEquals(app.getString(R.string.sdk_bind_account_view_title), header(bind));
        click(bind.findViewById(R.id.select_email_bt));
        assertEquals(EMAIL_BIND, started(EmailDialog.class).getIntent().getIntExtra("type", 0));

        // A bound account shows the bound name in place of its row; once its security password
        // status is known (off), the screen offers to set one
        bindEmail("bind@example.com");
        assertEquals("bind@example.com", text(bind, R.id.email_tv));
        assertFalse(bind.findViewById(R.id.select_email_bt).isEnabled());
        TextView hint = bind.findViewById(R.id.security_pwd_hint_tv);
        AccountRig.await(hint::isShown);
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        links[0].onClick(hint);
        assertEquals("SetSecurityPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        // With it on, a bind waits for the password to be verified
        setSecurityPassword("123456");
        assertFalse(hint.isShown());
        click(bind.findViewById(R.id.select_google_bt));
        assertEquals("VerifySecurityPwdDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void thirdPartyLoginOpensAfterAFailedLoginAndClosesOnTheNextAccount() throws Exception {
        String email = "tp@example.com";
        rig.deviceLogin();
        bindEmail(email);
        // and Google, as the Google module binds a signed-in player's server auth code
        Map<String, Object> params = new HashMap<>();
        params.put("identifytype", "gg");
        params.put("userid", AccountManager.getInstance().getUserId());
        params.put("ggauthcode", "auth-1");
        SdkHttpResult bound = UserBaseApiServiceFactory.getUserBaseApiService()
                .bind(SdkRequestBodyFactory.createRequestBody(params)).blockingFirst();
        AccountManager.getInstance().updateAccount(AccountInfo.parseAccountInfo(URLDecoder.decode(bound.getRspData(), "UTF-8")));

        // The last login failed for good: the next one offers the third-party login instead
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        IxriZaAccount.login(rig.activity);
        ThirdPartyLoginActivity screen = started(ThirdPartyLoginActivity.class);
        assertEquals("・" + app.getString(R.string.sdk_login_view_title) + "・", text(screen, R.id.ivTitle));
        // the names of the stored account
        assertEquals("Google auth-1", text(screen, R.id.ggname_tv));
        assertFalse(screen.findViewById(R.id.fbname_tv).isShown());
        assertTrue(screen.findViewById(R.id.facebook_login_bt).isShown());
        assertFalse(screen.findViewById(R.id.huawei_login_bt).isShown());

        click(screen.findViewById(R.id.google_login_bt));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // email login opens on the game's activity
        click(screen.findViewById(R.id.email_login_bt));
        assertEquals(EMAIL_LOGIN, started(EmailDialog.class).getIntent().getIntExtra("type", 0));
        // back does nothing when not opened from the email login
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // the email login succeeds: the screen closes
        EmailManager.getInstance().loginWithEmail(rig.activity, email, "secret-1", null);
        AccountRig.await(screen::isFinishing);
        assertFalse(AccountManager.getInstance().getV3LoginBusinessError());
    }

    private void bindEmail(String email) throws Exception {
        final boolean[] done = new boolean[1];
        EmailManager.getInstance().bindWithEmail(rig.activity, email, "secret-1", null, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        AccountRig.await(() -> done[0]);
    }

    private void setSecurityPassword(String password) throws Exception {
        SecurityPwdManager.getInstance().setSecurityPwd(rig.activity, password, null);
        AccountRig.await(() -> SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
    }

    private void confirmTip(int message) {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message),
                ((TextView) tip.findViewById(com.ixriza.sdk.user.base.R.id.tip_message)).getText().toString());
        click(tip.findViewById(com.ixriza.sdk.user.base.R.id.tip_positive_btn));
    }

    /** The screens take one tap per half second. */
    private static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private <T extends Activity> T started(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String header(Activity activity) {
        return text(activity, com.ixriza.sdk.core.R.id.header_title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
