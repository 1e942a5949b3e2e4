package com.ixriza.sdk.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.UserInfoProviderService;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Device auto-login, the session it gives every signed request, account sync, login with a saved
 * session and the game reload, as the game's login command starts them (IxriZaAccount.login is
 * LoginManager.login with a non-null activity).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private AccountRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
    }

    /** Counts what a UserApiActionCallback receives. */
    static class Outcome extends UserApiActionCallback {
        int success;
        int failed;
        int complete;

        @Override
        public void onSuccess() {
            success++;
        }

        @Override
        public void onFailed() {
            failed++;
        }

        @Override
        public void onComplete() {
            complete++;
        }
    }

    @Test
    public void deviceLoginReachesTheGameAndItsSessionSignsLaterRequests() throws Exception {
        rig = AccountRig.start();
        rig.deviceLogin();

        // A guest of this device; the game's auth id is the session.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        assertTrue(account.isGuest());
        assertEquals(account.getUserId(), rig.lastUserInfo.getUserId());
        assertEquals(account.getSessionId(), rig.lastUserInfo.getAuthId());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(LoginManager.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(LoginManager.SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, false));

        // Other modules find the session and user id through ARouter, by type and by path.
        AccountProviderService accountProvider = ARouterUtil.navigation(AccountProviderService.class);
        assertEquals(account.getSessionId(), accountProvider.getSessionId());
        assertEquals(account.getUserId(), accountProvider.getUserId());
        UserInfoProviderService userInfo = (UserInfoProviderService) ARouter.getInstance().build("/user/info").navigation();
        assertEquals(account.getSessionId(), userInfo.getSessionId());

        // The sync is signed with that session, which the user centre checks.
        Outcome sync = new Outcome();
        LoginManager.getInstance().sync(account.getUserId(), sync);
        AccountRig.await(() -> sync.complete == 1);
        assertEquals(1, sync.success);
        StandInServer.Request request = null;
        for (StandInServer.Request r : rig.standIn.requests()) {
            if ("/user/sync".equals(r.path)) {
                request = r;
            }
        }
        assertEquals(account.getSessionId(), request.json().getAsJsonObject().get("sessionid").getAsString());

        // The same device logs in as the same guest, with the same session.
        rig.deviceLogin();
        assertEquals(account.getUserId(), AccountManager.getInstance().getUserId());
        assertEquals(account.getSessionId(), AccountManager.getInstance().getSessionId());
    }

    @Test
    public void withoutTheServerAStoredSessionLogsInElseTheReloadDialogReloadsTheGame() throws Exception {
        rig = AccountRig.start();
        rig.standIn.stop();
        IxriZaCore.gameOnline("Alice", "p-1", "s-1", "3", "1.0");

        LoginManager.getInstance().login(rig.activity);
        AccountRig.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(rig.activity.getString(R.string.sdk_hint_login_failed),
                ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        assertTrue(AccountManager.getInstance().getV3LoginBusinessError());
        assertEquals(0, rig.loginSuccess);

        // OK is the only way out: the game reloads with its player cleared.
        tip.findViewById(R.id.tip_positive_btn).performClick();
        assertFalse(tip.isShowing());
        assertEquals(1, rig.reload);
        assertNull(IxriZaCore.getGamePlayerId());

        // An account stored with a session stands in while the server is away.
        AccountInfo stored = AccountInfo.parseAccountInfo("{\"userid\":\"20001\",\"sessionid\":\"s-1\",\"usertype\":\"01\"}");
        AccountManager.getInstance().saveAccountToSp(stored);
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        LoginManager.getInstance().login(rig.activity);
        AccountRig.await(() -> rig.loginSuccess == 1);
        assertEquals("20001", rig.lastUserInfo.getUserId());
    }

    @Test
    public void aSavedSessionLogsInAndAnExpiredOneFailsOnceWithTheReloadDialog() throws Exception {
        rig = AccountRig.start();
        rig.deviceLogin();
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();

        Outcome valid = new Outcome();
        LoginManager.getInstance().verifySessionId(rig.activity, "", account.getUserId(), account.getSessionId(),
                true, true, valid);
        AccountRig.await(() -> valid.complete == 1);
        assertEquals(1, valid.success);
        assertEquals(account.getSessionId(), AccountManager.getInstance().getSessionId());

        Outcome expired = new Outcome();
        LoginManager.getInstance().verifySessionId(rig.activity, "", account.getUserId(), "stale-session",
                false, false, expired);
        AccountRig.await(() -> expired.complete == 1);
        assertEquals(0, expired.success);
        assertEquals(1, expired.failed);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("Your session has expired.", ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        assertNotNull(AccountManager.getInstance().getAccountFromSp());
    }
}
