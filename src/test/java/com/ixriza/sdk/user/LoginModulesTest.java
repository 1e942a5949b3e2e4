package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.facebook.FacebookManager;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.instagram.InstagramManager;
import com.ixriza.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginModulesTest {

    @Test
    public void theConfigModulesRegisterEmailFacebookGoogleAndInstagram() throws Exception {
        StandInServer standIn = LoginTests.startServer();
        try {
            // accountEmail, accountFacebook and accountGoogle of the config asset, through ARouter
            Activity activity = LoginTests.startSdk(new LoginTests.Game());
            List<?> instances = (List<?>) LoginTests.field(UserInstanceManager.getInstance(), "userInstanceList");
            assertTrue(instances.containsAll(Arrays.asList(
                    EmailManager.getInstance(), FacebookManager.getInstance(), GoogleManager.getInstance())));
            // Google's module also puts a catching proxy in front of Play services' API manager handler
            Field handler = GoogleApiManager.class.getDeclaredField("zat");
            handler.setAccessible(true);
            assertEquals("HandlerProxy", handler.get(GoogleApiManager.zam(activity)).getClass().getSimpleName());

            // accountInstagram, a module of the older generation, started by the same start
            assertTrue(instances.contains(InstagramManager.getInstance()));
        } finally {
            standIn.stop();
        }
    }
}
