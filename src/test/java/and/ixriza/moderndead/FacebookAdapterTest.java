package and.ixriza.moderndead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.ixriza.sdk.entry.IxriZaAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * FacebookAdapter's static helpers as Unity calls them, answered from the Facebook SDK (its
 * current token and profile, its login screen) and from the SDK's account.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest {

    /**
     * Logged out, then signed in as Facebook's login would leave the SDK (Facebook's servers are
     * absent here, so the test sets the token and profile): the trackers tell Unity, the helpers
     * answer from them; the device's guest account is not bound to Facebook.
     */
    @Test
    public void helpersAnswerFromTheFacebookSdkAndTheAccount() throws Exception {
        try (GameHost host = GameHost.launch(); UnityMessages unity = new UnityMessages()) {
            Profile.setCurrentProfile(null);
            AccessToken.setCurrentAccessToken(null);
            assertFalse(FacebookAdapter.IsLogin());
            assertEquals("", FacebookAdapter.GetTokenInfo());
            assertEquals("", FacebookAdapter.GetProfileInfo());
            assertEquals("", FacebookAdapter.GetMyHeadPicUrl(64, 64));
            assertFalse(FacebookAdapter.RequestMyHeadPic(64, 64, "OnHeadPic", "OnHeadPicFailed"));

            assertTrue(FacebookAdapter.LoginFacebook());
            assertEquals(FacebookActivity.class.getName(),
                    shadowOf(host.game).getNextStartedActivityForResult().intent.getComponent().getClassName());

            FacebookAdapter.InitTracker();
            assertTrue(FacebookAdapter.isIsTracking());
            String appId = FacebookSdk.getApplicationId();
            Date expires = new Date(System.currentTimeMillis() + 3_600_000);
            Date refreshed = new Date();
            Profile.setCurrentProfile(new Profile("fb-7", "Ann", "B", "Lee", "Ann B Lee", Uri.parse("https://facebook.example/fb-7")));
            AccessToken.setCurrentAccessToken(new AccessToken("token-7", appId, "fb-7",
                    Arrays.asList("email", "public_profile"), Collections.singletonList("user_friends"), null,
                    AccessTokenSource.WEB_VIEW, expires, refreshed, null));
            host.settle();

            List<String> tokenChanges = unity.to("FacebookAdapterUnityReceiver", "OnFacebookAccessTokenChanged");
            assertEquals(1, tokenChanges.size());
            JSONObject current = new JSONObject(tokenChanges.get(0)).getJSONObject("currentAccessToken");
            assertEquals("token-7", current.getString("token"));
            List<String> profileChanges = unity.to("FacebookAdapterUnityReceiver", "OnFacebookProfileChanged");
            assertEquals(1, profileChanges.size());
            assertEquals("Ann B Lee", new JSONObject(profileChanges.get(0)).getJSONObject("currentProfile").getString("name"));

            assertTrue(FacebookAdapter.IsLogin());
            assertFalse(FacebookAdapter.LoginFacebook());
            JSONObject token = new JSONObject(FacebookAdapter.GetTokenInfo());
            assertEquals("token-7", token.getString("token"));
            assertEquals(String.valueOf(expires.getTime()), token.getString("expires"));
            assertEquals("fb-7", token.getString("userId"));
            assertEquals(appId, token.getString("appId"));
            assertEquals(2, token.getJSONArray("permissions").length());
            assertEquals("user_friends", token.getJSONArray("declinedPermissions").getString(0));
            assertEquals(String.valueOf(refreshed.getTime()), token.getString("lastRefresh"));
            assertEquals("WEB_VIEW", token.getString("source"));
            JSONObject profile = new JSONObject(FacebookAdapter.GetProfileInfo());
            assertEquals("fb-7", profile.getString("id"));
            assertEquals("Ann", profile.getString("firstName"));
            assertEquals("B", profile.getString("middleName"));
            assertEquals("Lee", profile.getString("lastName"));
            assertEquals("https://facebook.example/fb-7", profile.getString("linkUri"));
            Uri picture = Uri.parse(FacebookAdapter.GetMyHeadPicUrl(50, 60));
            assertTrue(picture.getPath(), picture.getPath().endsWith("/fb-7/picture"));
            assertEquals("50", picture.getQueryParameter("width"));
            assertEquals("60", picture.getQueryParameter("height"));

            FacebookAdapter.DestroyTracker();
            assertFalse(FacebookAdapter.isIsTracking());
            AccessToken.setCurrentAccessToken(null);
            host.settle();
            assertEquals(1, unity.to("FacebookAdapterUnityReceiver", "OnFacebookAccessTokenChanged").size());

            IxriZaAccount.login(host.game);
            host.settle();
            assertFalse(FacebookAdapter.IsBindFacebook());
            assertEquals("", FacebookAdapter.GetSdkBindFbUserId());
        }
    }

    /**
     * Signed in before Facebook's profile has arrived: no profile info yet, and nothing thrown.
     */
    @Test
    public void profileInfoIsEmptyUntilTheProfileArrives() throws Exception {
        try (GameHost host = GameHost.launch()) {
            Profile.setCurrentProfile(null);
            AccessToken.setCurrentAccessToken(new AccessToken("token-8", FacebookSdk.getApplicationId(), "fb-8",
                    Collections.singletonList("public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                    new Date(System.currentTimeMillis() + 3_600_000), new Date(), null));
            assertTrue(FacebookAdapter.IsLogin());
            assertEquals("", FacebookAdapter.GetProfileInfo());
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
