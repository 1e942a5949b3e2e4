package com.ixriza.sdk.user.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.ixriza.sdk.entry.login.FacebookLoginHelper;
import com.ixriza.sdk.user.LoginTests;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private StandInServer standIn;
    private LoginTests.Game game;
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        // Facebook's SDK asks its Graph host for the app's settings as it starts: here such calls go
        // to a closed port on this machine instead of out
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        standIn = LoginTests.startServer();
        game = new LoginTests.Game();
        activity = LoginTests.startSdk(game);
        // what Android does at the app's start with the provider the manifest names (Robolectric
        // creates no providers by itself)
        Robolectric.setupContentProvider(FacebookInitProvider.class, "and.ixriza.moderndead.FacebookInitProvider");
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void loginRegisterAndBindGoThroughFacebooksLoginScreenAndStopAtItsAnswer() throws Exception {
        List<String> steps = new ArrayList<>();
        UserApiActionCallback callback = new UserApiActionCallback() {
            @Override
            public void onStart() {
                steps.add("start");
            }
        };
        int loginRequest = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

        // login: Facebook's login screen is started for the read permissions, the user backs out
        FacebookLoginHelper.login(activity, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(loginRequest, started.requestCode);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        FacebookLoginHelper.onActivityResult(loginRequest, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());

        // register: the login screen ends without a result (Facebook's app and site are absent)
        FacebookLoginHelper.register(activity, callback);
        assertEquals(loginRequest, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        FacebookLoginHelper.onActivityResult(loginRequest, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.sdk_facebook_connection_failed_message), ShadowToast.getTextOfLatestToast());

        // bind, for the guest: the same login first
        String userId = LoginTests.guestLogin(activity, game).getUserId();
        FacebookLoginHelper.bind(activity, userId, callback);
        assertEquals(loginRequest, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        FacebookLoginHelper.onActivityResult(loginRequest, Activity.RESULT_CANCELED, null);

        // none of them had a token for the user centre
        LoginTests.settle(standIn);
        assertTrue(steps.isEmpty());
        assertFalse(LoginTests.paths(standIn).contains("/user/login"));
        assertFalse(LoginTests.paths(standIn).contains("/user/register"));
        assertFalse(LoginTests.paths(standIn).contains("/user/bind"));

        // logout: without a Facebook session there is nothing to revoke
        FacebookLoginHelper.logout();
        assertFalse(FacebookLoginHelper.isLoggedIn());
    }
}
