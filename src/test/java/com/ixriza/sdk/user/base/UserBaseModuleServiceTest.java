package com.ixriza.sdk.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.sdk.user.base.model.AccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accountBase module, started by OneMTSDK.init from the config asset's modules: it takes over
 * the login data a 2.0 SDK left on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBaseModuleServiceTest {

    private AccountRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void initTakesOverThe2SdkLoginData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserCache", Context.MODE_PRIVATE).edit()
                .putString("LastLoginedAccount", "{\"userid\":\"20002\",\"sessionid\":\"s-2\",\"usertype\":\"02\",\"name\":\"old@example.com\"}")
                .putString("ReportGuestId", "guest-7")
                .putString("UserList", "[{\"name\":\"old@example.com\",\"userid\":\"20002\",\"logintime\":1}]")
                .putString("old@example.com", "20002IxriZas-2")
                .commit();

        rig = AccountRig.start();

        AccountInfo account = AccountManager.getInstance().getAccountFromSp();
        assertEquals("20002", account.getUserId());
        assertEquals("s-2", account.getSessionId());
        assertTrue(account.isNormalUser());
        // The reported guest id means the register was reported already.
        assertTrue(app.getSharedPreferences("SdkLoginInfo", Context.MODE_PRIVATE).getBoolean("HasRegisteredGuestAccount", false));
        SharedPreferences email = app.getSharedPreferences("SdkEmail", Context.MODE_PRIVATE);
        assertTrue(email.getString("UserList", "").contains("old@example.com"));
        assertEquals("20002IxriZas-2", email.getString("old@example.com", null));
        assertTrue(app.getSharedPreferences("Finish2To3UserSpUpdate", Context.MODE_PRIVATE).getBoolean("updated", false));
    }
}
