package com.ixriza.sdk.user.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.entry.login.EmailLoginHelper;
import com.ixriza.sdk.user.LoginTests;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.email.dialog.EmailDialog;
import com.ixriza.sdk.user.email.dialog.ResetPasswordDialog;
import com.ixriza.sdk.user.email.dialog.fragment.EmailInputFragment;
import com.ixriza.sdk.user.email.dialog.fragment.ForgetEmailPasswordFragment;
import com.ixriza.sdk.user.email.dialog.fragment.LoginFragment;
import com.ixriza.sdk.user.email.dialog.fragment.NotRegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.ResetPasswordFragment;
import com.ixriza.sdk.user.email.dialog.fragment.SwitchFragment;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListStore;
import com.ixriza.stubs.server.StandInServer;
import com.ixriza.stubs.server.UserEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    private StandInServer standIn;
    private LoginTests.Game game;
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        standIn = LoginTests.startServer();
        game = new LoginTests.Game();
        activity = LoginTests.startSdk(game);
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void entryScreenOpensTheFormOfEachType() {
        // as the account screens open them
        EmailLoginHelper.register(activity);
        assertScreen(EmailDialog.class, EmailInputFragment.class, R.string.sdk_uc_reg_email_title);
        EmailLoginHelper.bind(activity);
        EmailDialog bind = assertScreen(EmailDialog.class, EmailInputFragment.class, R.string.sdk_bind_account_for_email_title);
        assertEquals(activity.getString(R.string.sdk_uc_bind_email_input_hint), text(bind, R.id.tv_hint));
        EmailLoginHelper.login(activity);
        assertScreen(EmailDialog.class, SwitchFragment.class, R.string.sdk_switch_account_for_email_title);
        EmailLoginHelper.openLogin(activity, false);
        EmailDialog login = assertScreen(EmailDialog.class, LoginFragment.class, R.string.sdk_login_view_title);

        // the login form's "forgot password" opens the reset screen for the typed address
        type(login, R.id.email_ed, "kim@example.com");
        click(login, R.id.forgot_pwd_tv);
        assertTrue(login.isFinishing());
        ResetPasswordDialog reset = assertScreen(ResetPasswordDialog.class, ForgetEmailPasswordFragment.class, R.string.sdk_reset_password_title);
        assertEquals("kim@example.com", text(reset, R.id.etEmail));
    }

    @Test
    public void newEmailAccountWithTheMailedCodeThenLogsInOnAnotherDevice() throws Exception {
        String email = "ann@example.com";
        EmailLoginHelper.register(activity);
        EmailDialog register = LoginTests.startedActivity(EmailDialog.class);

        // a new address: the password form, which has the code mailed at once
        type(register, R.id.etEmail, email);
        click(register, R.id.btnSend);
        LoginTests.await(() -> shown(register, NotRegisteredFragment.class) && UserEndpoints.mailbox(email) != null
                && !register.findViewById(R.id.btnCountDown).isEnabled());
        assertEquals(View.VISIBLE, register.findViewById(R.id.rlVCodeBar).getVisibility());

        type(register, R.id.etPwd, "secret-1");
        type(register, R.id.etPwdConfirm, "secret-1");
        type(register, R.id.etVCode, "000000");
        click(register, R.id.btnSend);
        LoginTests.settle(standIn);
        assertFalse(register.isFinishing());

        type(register, R.id.etVCode, UserEndpoints.mailbox(email));
        click(register, R.id.btnSend);
        LoginTests.await(register::isFinishing);
        assertEquals(activity.getString(R.string.sdk_registration_completed_message), ShadowToast.getTextOfLatestToast());
        assertTrue(game.calls.contains("reload"));
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        assertEquals(email, account.getName());
        assertEquals(account.getUserId() + "IxriZa" + account.getSessionId(), EmailManager.getInstance().getEmailAutoLoginSession(email));

        // the address is taken now
        EmailLoginHelper.register(activity);
        EmailDialog again = LoginTests.startedActivity(EmailDialog.class);
        type(again, R.id.etEmail, email);
        click(again, R.id.btnSend);
        LoginTests.await(() -> activity.getString(R.string.sdk_hint_reg_email_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(again, EmailInputFragment.class));

        // a guest elsewhere logs in with it: the remembered address is filled in, a wrong password
        // is refused and emptied
        AccountManager.getInstance().reset();
        EmailManager.getInstance().removeEmailAutoLoginSession(email);
        LoginTests.anotherDevice();
        LoginTests.guestLogin(activity, game);
        EmailLoginHelper.openLogin(activity, false);
        EmailDialog login = LoginTests.startedActivity(EmailDialog.class);
        assertEquals(email, text(login, R.id.email_ed));
        type(login, R.id.pwd_ed, "secret-2");
        click(login, R.id.btnSend);
        LoginTests.settle(standIn);
        assertEquals("", text(login, R.id.pwd_ed));
        type(login, R.id.pwd_ed, "secret-1");
        click(login, R.id.btnSend);
        LoginTests.await(login::isFinishing);
        assertEquals(activity.getString(R.string.sdk_logged_in_message), ShadowToast.getTextOfLatestToast());
        assertEquals(account.getUserId(), AccountManager.getInstance().getUserId());
        assertEquals("reload", game.calls.get(game.calls.size() - 1));
    }

    /** A new game lasts past the game's login after the reload, and its saved session after the next account's. */
    @Test
    public void aNewGameLastsPastTheGamesLoginAfterTheReloadAndSwitchesBackBySavedSession() throws Exception {
        LoginTests.guestLogin(activity, game);
        EmailManager.getInstance().registerWithEmail(activity, "ed@example.com", "secret-1", "", null);
        LoginTests.await(() -> game.calls.contains("reload"));
        String userId = AccountManager.getInstance().getUserId();
        // the game reloads and logs in again: the device's login answers the new account
        game.calls.clear();
        LoginManager.getInstance().login(activity);
        LoginTests.await(() -> game.calls.contains("login"));
        assertEquals(userId, AccountManager.getInstance().getUserId());

        // another new game, then back to the first from the saved accounts, by its saved session
        game.calls.clear();
        EmailManager.getInstance().registerWithEmail(activity, "fay@example.com", "secret-1", "", null);
        LoginTests.await(() -> game.calls.contains("reload"));
        EmailLoginHelper.login(activity);
        EmailDialog switching = LoginTests.startedActivity(EmailDialog.class);
        click(switching, R.id.ibPull);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvUserList);
        list.performItemClick(null, 1, 1);
        assertEquals("ed@example.com", text(switching, R.id.email_ed));
        click(switching, R.id.btnSend);
        LoginTests.await(switching::isFinishing);
        assertEquals(userId, AccountManager.getInstance().getUserId());
    }

    @Test
    public void guestBindsANewAddress() throws Exception {
        AccountInfo guest = LoginTests.guestLogin(activity, game);
        assertTrue(guest.isGuest());
        String email = "bo@example.com";
        EmailLoginHelper.bind(activity);
        EmailDialog bind = LoginTests.startedActivity(EmailDialog.class);
        type(bind, R.id.etEmail, email);
        click(bind, R.id.btnSend);
        LoginTests.await(() -> shown(bind, NotRegisteredFragment.class) && UserEndpoints.mailbox(email) != null);
        type(bind, R.id.etPwd, "secret-1");
        type(bind, R.id.etPwdConfirm, "secret-1");
        type(bind, R.id.etVCode, UserEndpoints.mailbox(email));
        click(bind, R.id.btnSend);
        LoginTests.await(bind::isFinishing);

        AccountInfo bound = AccountManager.getInstance().getLoginedAccount();
        assertEquals(guest.getUserId(), bound.getUserId());
        assertEquals(email, bound.getName());
        assertTrue(bound.isNormalUser());
        assertEquals(List.of("bound 0"), game.calls);
        assertEquals(email, UserListStore.loadUserList().get(0).getName());
    }

    @Test
    public void forgottenPasswordIsResetByCodeThenChangedAndTheAddressVerified() throws Exception {
        String email = "cy@example.com";
        EmailManager.getInstance().registerWithEmail(activity, email, "secret-1", "", null);
        LoginTests.await(() -> game.calls.contains("reload"));

        EmailLoginHelper.openLogin(activity, false);
        EmailDialog login = LoginTests.startedActivity(EmailDialog.class);
        type(login, R.id.email_ed, email);
        click(login, R.id.forgot_pwd_tv);
        ResetPasswordDialog reset = LoginTests.startedActivity(ResetPasswordDialog.class);
        click(reset, R.id.btnSend);
        LoginTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.ixriza.sdk.user.base.R.id.tip_positive_btn).performClick();
        LoginTests.await(() -> shown(reset, ResetPasswordFragment.class));
        type(reset, R.id.etPwd, "secret-2");
        type(reset, R.id.etPwdConfirm, "secret-2");
        type(reset, R.id.etVCode, UserEndpoints.mailbox(email));
        click(reset, R.id.btnSend);
        LoginTests.await(reset::isFinishing);
        assertEquals(activity.getString(R.string.sdk_password_reset_successfully_message), ShadowToast.getTextOfLatestToast());
        assertEquals("", EmailManager.getInstance().getEmailAutoLoginSession(email));

        // the user centre's change-password dialog: the reset password is the current one
        EmailLoginHelper.showChangePassword(activity);
        Dialog modify = ShadowDialog.getLatestDialog();
        typeIn(modify, R.id.etPassword, "secret-1");
        typeIn(modify, R.id.etNewPassword, "secret-3");
        typeIn(modify, R.id.etReNewPassword, "secret-3");
        modify.findViewById(R.id.btnDone).performClick();
        LoginTests.settle(standIn);
        assertTrue(modify.isShowing());
        typeIn(modify, R.id.etPassword, "secret-2");
        modify.findViewById(R.id.btnDone).performClick();
        LoginTests.await(() -> !modify.isShowing());
        assertTrue(game.calls.contains("infoChanged 1"));

        // verify email: the account's address is filled in, the link goes out
        EmailLoginHelper.showVerifyEmail(activity);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertEquals(email, ((EditText) verify.findViewById(R.id.etEmail)).getText().toString());
        verify.findViewById(R.id.btnDone).performClick();
        LoginTests.await(() -> !verify.isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sdk_email_confirmation_link_sent_tooltip),
                ((TextView) tip.findViewById(com.ixriza.sdk.user.base.R.id.tip_message)).getText().toString());
    }

    @Test
    public void rememberedAccountsKeepTheLastFiveAndSwitchBySavedSession() throws Exception {
        String email = "di@example.com";
        EmailManager.getInstance().registerWithEmail(activity, email, "secret-1", "", null);
        LoginTests.await(() -> game.calls.contains("reload"));
        String userId = AccountManager.getInstance().getUserId();
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(2);
            UserListStore.recordLogin("older" + i + "@example.com", "u" + i);
        }
        List<UserListInfo> remembered = UserListStore.loadUserList();
        assertEquals(5, remembered.size());
        assertEquals("older5@example.com", remembered.get(0).getName());
        assertEquals("older1@example.com", remembered.get(4).getName());

        // switching back to the first account from the drop-down, with its saved session, from a
        // guest on another device
        AccountManager.getInstance().reset();
        UserListStore.recordLogin(email, userId);
        LoginTests.anotherDevice();
        LoginTests.guestLogin(activity, game);
        EmailLoginHelper.login(activity);
        EmailDialog switching = LoginTests.startedActivity(EmailDialog.class);
        assertEquals(email, text(switching, R.id.email_ed));
        type(switching, R.id.email_ed, "");
        click(switching, R.id.ibPull);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lvUserList);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(email, text(switching, R.id.email_ed));
        click(switching, R.id.btnSend);
        LoginTests.await(switching::isFinishing);
        assertEquals(userId, AccountManager.getInstance().getUserId());
        assertTrue(paths(standIn).contains("/user/getInfo"));
        assertEquals("reload", game.calls.get(game.calls.size() - 1));

        // deleting a row asks first, then the list is saved without it
        EmailLoginHelper.login(activity);
        EmailDialog again = LoginTests.startedActivity(EmailDialog.class);
        click(again, R.id.ibPull);
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvUserList);
        rows.getAdapter().getView(4, null, rows).findViewById(R.id.ibDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ixriza.sdk.user.base.R.id.tip_positive_btn).performClick();
        assertEquals(4, UserListStore.loadUserList().size());
        assertNotNull(EmailManager.getInstance().getEmailAutoLoginSession(email));
    }

    private static List<String> paths(StandInServer standIn) {
        return LoginTests.paths(standIn);
    }

    private <T extends FragmentActivity> T assertScreen(Class<T> screen, Class<? extends Fragment> form, int title) {
        T activity = LoginTests.startedActivity(screen);
        assertTrue(shown(activity, form));
        assertEquals(activity.getString(title), text(activity, R.id.tv_title));
        return activity;
    }

    private static boolean shown(FragmentActivity activity, Class<? extends Fragment> form) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return form.isInstance(fragment) && fragment.isResumed();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void typeIn(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
