package com.ixriza.sdk.user.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.LoginTests;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramLoginTest {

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
    public void loginPageHandsItsTokenToRegisterLoginAndBind() throws Exception {
        InstagramManager manager = InstagramManager.getInstance();
        manager.init(activity);
        List<String> heard = new ArrayList<>();
        manager.setAuthListener(new OAuthAuthenticationListener() {
            @Override
            public void onSuccess(String token) {
                heard.add(token);
            }

            @Override
            public void onFail(String error) {
                heard.add("failed: " + error);
            }
        });

        // Instagram's page asks for a token for the app's client, to come back on the callback URL;
        // Instagram's part, the redirect with the token, is played here
        manager.authorize(activity);
        InstagramActivity page = LoginTests.startedActivity(InstagramActivity.class);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.auth_container)).getChildAt(0);
        Uri asked = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(String.valueOf(InstagramManager.CLIENT_ID), asked.getQueryParameter("client_id"));
        assertEquals(InstagramManager.CALLBACK_URL, asked.getQueryParameter("redirect_uri"));
        assertEquals("token", asked.getQueryParameter("response_type"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, InstagramManager.CALLBACK_URL + "#access_token=ig-token-1"));
        assertTrue(page.isFinishing());
        assertEquals(List.of("ig-token-1"), heard);

        // a page that fails to load ends the screen with its error
        manager.authorize(activity);
        InstagramActivity failing = LoginTests.startedActivity(InstagramActivity.class);
        WebView failingView = (WebView) ((ViewGroup) failing.findViewById(R.id.auth_container)).getChildAt(0);
        shadowOf(failingView).getWebViewClient().onReceivedError(failingView, -2, "net::ERR_NAME_NOT_RESOLVED", asked.toString());
        assertTrue(failing.isFinishing());
        assertEquals("failed: net::ERR_NAME_NOT_RESOLVED", heard.get(1));

        // a login the player refuses comes back with an error, which fails the login
        manager.authorize(activity);
        InstagramActivity refused = LoginTests.startedActivity(InstagramActivity.class);
        WebView refusedView = (WebView) ((ViewGroup) refused.findViewById(R.id.auth_container)).getChildAt(0);
        assertTrue(shadowOf(refusedView).getWebViewClient().shouldOverrideUrlLoading(refusedView,
                InstagramManager.CALLBACK_URL + "?error=access_denied&error_reason=user_denied"));
        assertEquals("failed: access_denied", heard.get(2));

        // the token registers an account, which then logs in with it
        manager.registerWithInstagram(activity, "ig-token-1", null);
        LoginTests.await(() -> game.calls.contains("reload"));
        AccountInfo registered = AccountManager.getInstance().getLoginedAccount();
        assertEquals("Instagram ig-token-1", registered.getInstagramName());
        AccountManager.getInstance().reset();
        game.calls.clear();
        manager.loginWithInstagram(activity, "ig-token-1", null);
        LoginTests.await(() -> game.calls.contains("reload"));
        assertEquals(activity.getString(R.string.sdk_logged_in_message), ShadowToast.getTextOfLatestToast());
        assertEquals(registered.getUserId(), AccountManager.getInstance().getUserId());

        // a guest on another device binds another Instagram account
        AccountManager.getInstance().reset();
        LoginTests.anotherDevice();
        AccountInfo guest = LoginTests.guestLogin(activity, game);
        manager.bindWithInstagram(activity, "ig-token-2", guest.getUserId(), null);
        LoginTests.await(() -> AccountManager.getInstance().getLoginedAccount().getInstagramName() != null);
        assertEquals("Instagram ig-token-2", AccountManager.getInstance().getLoginedAccount().getInstagramName());
        assertEquals(guest.getUserId(), AccountManager.getInstance().getUserId());

        // the user centre's Instagram row shows the name, as a login type the config offers
        IxriZaAccount.showUserCenter(activity);
        UserCenterActivity center = LoginTests.startedActivity(UserCenterActivity.class);
        TextView row = center.findViewById(com.ixriza.sdk.entry.R.id.normal_instagram_status_tv);
        assertTrue(row.isShown());
        assertEquals("Instagram ig-token-2", row.getText().toString());
        assertEquals(center.getColor(com.ixriza.sdk.entry.R.color.omt_sdk_entry_user_info_item_content), row.getCurrentTextColor());
    }
}
