package com.ixriza.sdk.user.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.ixriza.sdk.entry.login.GoogleLoginHelper;
import com.ixriza.sdk.user.LoginTests;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    /** GoogleApi's sign-in request code. */
    private static final int SIGN_IN = 9001;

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
    public void loginRegisterAndBindStopAtTheMissingPlayServices() throws Exception {
        List<String> steps = new ArrayList<>();
        UserApiActionCallback callback = new UserApiActionCallback() {
            @Override
            public void onStart() {
                steps.add("start");
            }
        };
        LoginTests.guestLogin(activity, game);

        // each one offers to install Play services instead of signing in
        GoogleLoginHelper.login(activity, callback);
        assertPlayServicesOffered();
        GoogleLoginHelper.register(activity, callback);
        assertPlayServicesOffered();
        GoogleLoginHelper.bind(activity, true, callback);
        assertPlayServicesOffered();

        // a sign-in that comes back cancelled reaches no one either
        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        GoogleLoginHelper.onActivityResult(SIGN_IN, Activity.RESULT_CANCELED, cancelled);
        assertEquals(activity.getString(R.string.sdk_google_connection_failed_message), ShadowToast.getTextOfLatestToast());

        LoginTests.settle(standIn);
        assertTrue(steps.isEmpty());
        assertFalse(LoginTests.paths(standIn).contains("/user/login"));
        assertFalse(LoginTests.paths(standIn).contains("/user/register"));
        assertFalse(LoginTests.paths(standIn).contains("/user/bind"));
    }

    @Test
    public void achievementsAndVideoOverlaySignInFirstThenAskPlayGames() throws Exception {
        List<String> heard = new ArrayList<>();
        GoogleLoginHelper.setLoginListener(() -> heard.add("signed in"));
        assertFalse(GoogleLoginHelper.isAchievementUnlockable());

        // the first "view achievements": a sign-in first, then the page is asked of Play Games
        // (absent here: no page opens)
        GoogleLoginHelper.viewAchievementInfo();
        assertPlayServicesOffered();
        GoogleLoginHelper.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn());
        assertEquals(List.of("signed in"), heard);
        LoginTests.settle(standIn);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the video overlay: Play Games can't tell its capture state, so recording is not offered
        GoogleLoginHelper.showVideoOverlay();
        assertPlayServicesOffered();
        GoogleLoginHelper.onActivityResult(SIGN_IN, Activity.RESULT_OK, signedIn());
        LoginTests.settle(standIn);
        assertEquals(activity.getString(R.string.sdk_record_video_not_support_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * What the sign-in screen hands back for an account, here without a server auth code.
     */
    private static Intent signedIn() {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /**
     * Play services' own error dialog is up (Play services are not on this device), and no sign-in
     * screen was started.
     */
    private void assertPlayServicesOffered() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity));
        dialog.dismiss();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
