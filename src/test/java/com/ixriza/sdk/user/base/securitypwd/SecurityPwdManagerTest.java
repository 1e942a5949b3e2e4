package com.ixriza.sdk.user.base.securitypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.AccountRig;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.stubs.server.UserEndpoints;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The security password of a bound account, through its dialogs as the account screens open them,
 * against the user centre; and the gate that decides whether the feature is on.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityPwdManagerTest {

    private static final String EMAIL = "sp@example.com";

    private AccountRig rig;

    @Before
    public void setUp() throws Exception {
        // The server config turns the feature on for every server and VIP levels 3 and 5; its
        // version is newer than the server's, so the start keeps it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE).edit()
                .putString("ServerConfig", "{\"updateTime\":99999999999,\"safePass\":true,"
                        + "\"safePassServerList\":[\"all\"],\"safePassVipList\":[\"3\",\"5\"]}")
                .commit();
        rig = AccountRig.start();
        rig.deviceLogin();
        // An email account, bound and with a passport, as the email module registers it.
        Map<String, Object> params = new HashMap<>();
        params.put("identifytype", "email");
        params.put("name", EMAIL);
        params.put("password", PwdUtil.encryptSDKPwd("secret1"));
        SdkHttpResult result = UserBaseApiServiceFactory.getUserBaseApiService()
                .register(SdkRequestBodyFactory.createRequestBody(params)).blockingFirst();
        AccountManager.getInstance().updateAccount(AccountInfo.parseAccountInfo(URLDecoder.decode(result.getRspData(), "UTF-8")));
        IxriZaCore.gameOnline("Alice", "p-1", "s-1", "5", "1.0");
    }

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void gateFollowsTheServerConfigTheAccountAndThePlayer() {
        SecurityPwdManager manager = SecurityPwdManager.getInstance();
        assertTrue(manager.isSecurityPwdEnable());
        // A VIP level the config doesn't list
        IxriZaCore.gameOnline("Alice", "p-1", "s-1", "4", "1.0");
        assertFalse(manager.isSecurityPwdEnable());
        // A guest never has it
        IxriZaCore.gameOnline("Alice", "p-1", "s-1", "3", "1.0");
        assertTrue(manager.isSecurityPwdEnable());
        AccountManager.getInstance().updateAccount(AccountInfo.parseAccountInfo("{\"userid\":\"1\",\"sessionid\":\"s\",\"usertype\":\"01\"}"));
        assertFalse(manager.isSecurityPwdEnable());
    }

    @Test
    public void setVerifyModifyAndCloseByPasswordOrByEmailCode() throws Exception {
        SecurityPwdManager manager = SecurityPwdManager.getInstance();
        assertFalse(manager.isUserEnableSecurityPwd());

        // set: typed twice
        manager.showSetSecurityPwdDialog(rig.activity);
        Dialog set = submit(R.id.security_pwd, "123456", R.id.re_security_pwd, "123456");
        AccountRig.await(() -> !set.isShowing());
        assertTrue(manager.isUserEnableSecurityPwd());
        assertEquals(rig.activity.getString(R.string.sdk_set_security_pwd_success_message), ShadowToast.getTextOfLatestToast());

        // status: another device knows only what the server says
        RuntimeEnvironment.getApplication().getSharedPreferences("SdkSecurityPwd", Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(manager.isSecurityPwdSwitchChecked());
        manager.fetchSecurityPwdStatusFromServer();
        AccountRig.await(manager::isSecurityPwdSwitchChecked);

        // verify: a wrong one shows the server's answer and keeps the dialog; the right one stores the token
        manager.showVerifySecurityPwdDialog(rig.activity);
        Dialog verify = submit(R.id.security_pwd, "000000");
        AccountRig.await(() -> "Wrong security code.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(verify.isShowing());
        type(verify, R.id.security_pwd, "123456");
        verify.findViewById(R.id.confirm_btn).performClick();
        AccountRig.await(() -> !verify.isShowing());
        assertNotNull(manager.getSecurityPwdToken());

        // modify, then close with the new one
        manager.showModifySecurityPwdDialog(rig.activity);
        Dialog modify = submit(R.id.old_security_pwd, "123456", R.id.new_security_pwd, "654321", R.id.re_security_pwd, "654321");
        AccountRig.await(() -> !modify.isShowing());
        manager.showCloseSecurityPwdDialog(rig.activity);
        Dialog close = submit(R.id.security_pwd, "654321");
        AccountRig.await(() -> !close.isShowing());
        assertFalse(manager.isSecurityPwdSwitchChecked());

        // set again, then close with the code mailed to the account's email
        manager.showSetSecurityPwdDialog(rig.activity);
        Dialog setAgain = submit(R.id.security_pwd, "111111", R.id.re_security_pwd, "111111");
        AccountRig.await(() -> !setAgain.isShowing());
        assertTrue(manager.isSecurityPwdSwitchChecked());
        manager.showCloseSecurityPwdByEmailDialog(rig.activity);
        Dialog byEmail = ShadowDialog.getLatestDialog();
        AccountRig.await(() -> UserEndpoints.mailbox(EMAIL) != null);
        type(byEmail, R.id.security_pwd, UserEndpoints.mailbox(EMAIL));
        byEmail.findViewById(R.id.confirm_btn).performClick();
        AccountRig.await(() -> !byEmail.isShowing());
        assertFalse(manager.isSecurityPwdSwitchChecked());
    }

    /** Fills the latest dialog's fields (id, text pairs) and presses its confirm button. */
    private static Dialog submit(Object... fields) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i += 2) {
            type(dialog, (Integer) fields[i], (String) fields[i + 1]);
        }
        dialog.findViewById(R.id.confirm_btn).performClick();
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
