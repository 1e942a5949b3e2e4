/*
 * Connects the Facebook SDK's login state to Unity through static methods. Unity calls in to start
 * login, read the current token or profile as JSON strings, build a profile-picture URL or request
 * picture data through the Graph API. After InitTracker, the SDK trackers push token and profile
 * changes back to Unity with UnitySendMessage on the UI thread. The static isTracking flag and the
 * two tracker fields are shared by InitTracker and DestroyTracker. Most queries first check
 * IsLogin and return "" or false when no active token exists.
 */
package and.ixriza.moderndead;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdapter {

    /**
     * Name of the Unity GameObject that receives every message, followed by the method names used
     * for tracker events.
     */
    private static final String FacebookAdapterUnityReceiver = "FacebookAdapterUnityReceiver";
    private static final String UnityOnFacebookAccessTokenChanged = "OnFacebookAccessTokenChanged";
    private static final String UnityOnFacebookProfileChanged = "OnFacebookProfileChanged";

    /**
     * Graph path used by RequestMyHeadPic; the request runs against the current user's token.
     */
    private static final String MyPIC = "me/picture";
    private static final String Me = "me";

    /**
     * Read permissions requested at login, filled once by the static initializer below.
     */
    private static final ArrayList<String> logInWithReadPermissions =
            new ArrayList<String>();

    static
    {
        logInWithReadPermissions.add("email");
    	logInWithReadPermissions.add("public_profile");
    }

    /**
     * Guards InitTracker and DestroyTracker, so the trackers are created once and stopped only
     * after they exist.
     */
    private static boolean isTracking;
    private static AccessTokenTracker accessTokenTracker;
    private static ProfileTracker profileTracker;

    /**
     * Each key is present only when its token is non-null. For example, a logout event with a null
     * current token yields only "oldAccessToken". A JSONException falls back to "{}".
     */
    private static String AccessTokenChangedToJson(AccessToken oldAccessToken,
                                            AccessToken currentAccessToken)
    {
        JSONObject json = new JSONObject();
        try {
            if (oldAccessToken != null) {
                // The value is a nested JSONObject; if serialization fails it is null, and
                // org.json's put with null removes the key.
                json.put("oldAccessToken", AccessTokenToJsonString(oldAccessToken));
            }

            if (currentAccessToken != null) {
                json.put("currentAccessToken", AccessTokenToJsonString(currentAccessToken));
            }
            return json.toString();
        } catch (JSONException ex) {
            //ignore
        }
        return "{}";
    }

    /**
     * Times are sent as millisecond strings from Date.getTime(), not as JSON numbers. Granted and
     * declined permissions become arrays. Returns null if any put throws.
     */
    private static JSONObject AccessTokenToJsonString(AccessToken accessToken)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("token", accessToken.getToken());
            json.put("expires",
                    String.valueOf(accessToken.getExpires().getTime()));

            json.put("userId", accessToken.getUserId());
            json.put("appId", accessToken.getApplicationId());

            JSONArray array = new JSONArray();
            for (String p : accessToken.getPermissions())
            {
                array.put(p);
            }

            JSONArray declinedPermissions = new JSONArray();
            for (String p : accessToken.getDeclinedPermissions())
            {
                declinedPermissions.put(p);
            }

            json.put("permissions", array);
            json.put("declinedPermissions", declinedPermissions);
            json.put("lastRefresh", String.valueOf(accessToken.getLastRefresh().getTime()));
            json.put("source", accessToken.getSource());

            return json;
        } catch (JSONException ex) {
            //ignore
        }

        return null;
    }

    /**
     * Does nothing unless InitTracker ran. Clearing the flag lets a later InitTracker build fresh
     * trackers.
     */
    public static void DestroyTracker()
    {
        if (!isTracking)
        {
            return;
        }

        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
        isTracking = false;
    }

    /**
     * Returns false when not logged in. Otherwise it only posts the request to the UI thread and
     * returns true at once, so true means queued, not succeeded; the result arrives through the
     * callback.
     */
    private static boolean FacebookGraphRequestAsync
            (final GraphRequest.Callback callback,
             final String graphPath,
             final Bundle parameters)
    {
        if (!IsLogin()) {
            return false;
        }
		UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
			// The token is read when the runnable runs, not when the method was called.
			GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                    graphPath, callback);
			if (parameters != null)
			{
				graphRequest.setParameters(parameters);
			}

			graphRequest.executeAsync();
            }
        });
        return true;
    }

    /**
     * Builds the URI locally without a network call. Returns "" when no active token exists.
     */
    public static String GetMyHeadPicUrl(int w, int h) {
        if (!IsLogin()) {
            return "";
        }

        Uri url = ImageRequest.getProfilePictureUri(AccessToken.getCurrentAccessToken().getUserId(),  w,  h);
        return url.toString();
    }

    /**
     * Returns "" when not logged in, when the SDK has no current profile, or when serialization
     * fails.
     */
    public static String GetProfileInfo()
    {
        if (!IsLogin()) {
            return "";
        }

        Profile profile = Profile.getCurrentProfile();
        if (profile == null)
            return "";
        JSONObject json = ProfileToJson(profile);
        if (json == null)
            return "";
        return json.toString();
    }

    /**
     * Reads the Facebook user id stored by the account SDK, independent of the Facebook token on
     * this device.
     */
    public static String GetSdkBindFbUserId() {
        return IxriZaAccount.getUserInfo().getFacebookUserid();
    }

    public static String GetTokenInfo()
    {
        if (!IsLogin()) {
            return "";
        }

        JSONObject json = AccessTokenToJsonString(AccessToken.getCurrentAccessToken());
        if (json == null)
            return "";
        return json.toString();
    }

    /**
     * The Facebook SDK trackers start tracking when constructed, so creating them here is enough
     * to begin receiving change events.
     */
    public static void InitTracker()
    {
        if (isTracking) return;

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                onFacebookAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                onFacebookProfileChanged(oldProfile, currentProfile);
            }
        };

        isTracking = true;
    }

    /**
     * Binding status comes from the account SDK, not from the Facebook login state.
     */
    public static boolean IsBindFacebook(){
        return IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.FACEBOOK);
    }

    /**
     * True only when a current token exists and has not expired.
     */
    public static boolean IsLogin()
    {
        return AccessToken.isCurrentAccessTokenActive();
    }

    /**
     * Returns false if already logged in and true once the login flow is launched. The outcome is
     * not returned here; with trackers running, a successful login reaches Unity as
     * OnFacebookAccessTokenChanged.
     */
    public static boolean LoginFacebook()
    {
        if (IsLogin()) {
            return false;
        }

        LoginManager.getInstance().logInWithReadPermissions(UnityPlayer.currentActivity,
                logInWithReadPermissions);

        return true;
    }

    /**
     * Same optional-key pattern as AccessTokenChangedToJson, using profile snapshots.
     */
    private static String ProfileChangedToJson(Profile oldProfile,
                                        Profile currentProfile)
    {
        JSONObject json = new JSONObject();
        try {
            if (oldProfile != null) {
                json.put("oldProfile", ProfileToJson(oldProfile));
            }

            if (currentProfile != null) {
                json.put("currentProfile", ProfileToJson(currentProfile));
            }
            return json.toString();
        } catch (JSONException ex) {
            //ignore
        }
        return "{}";
    }

    /**
     * Null name parts are dropped from the object by org.json, so Unity must treat every field as
     * optional.
     */
    private static JSONObject ProfileToJson(Profile profile)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("id", profile.getId());
            json.put("name", profile.getName());
            json.put("firstName", profile.getFirstName());
            json.put("middleName", profile.getMiddleName());
            json.put("lastName", profile.getLastName());

            json.put("linkUri", profile.getLinkUri());

            return json;
        } catch (JSONException ex) {
            //ignore
        }

        return null;
    }

    /**
     * Width and height are clamped to 2..1024 before sending, e.g. w=0 becomes 2 and w=2000
     * becomes 1024. The successMsg and failedMsg arguments are Unity method names on the receiver
     * object.
     */
    public static boolean RequestMyHeadPic(int w, int h, final String successMsg, final String failedMsg)
    {
        w = Math.max(2, w);
        w = Math.min(1024, w);
        h = Math.max(2, h);
        h = Math.min(1024, h);

        Bundle params = new Bundle();
        // redirect=0 makes the Graph API return JSON describing the picture instead of redirecting
        // to the image bytes.
        params.putString("redirect", "0");
        params.putString("width", String.valueOf(w));
        params.putString("height", String.valueOf(h));

        return FacebookGraphRequestAsync(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                onRequestMyInfoCompleted(successMsg, failedMsg, response);
            }
        }, MyPIC, params);
    }

    public static boolean isIsTracking() {
        return isTracking;
    }

    /**
     * Tracker callbacks are posted to the UI thread before the event is forwarded to Unity.
     */
    private static void onFacebookAccessTokenChanged(final AccessToken oldAccessToken,
                                              final AccessToken currentAccessToken)
    {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				UnityPlayer.UnitySendMessage(FacebookAdapterUnityReceiver, UnityOnFacebookAccessTokenChanged,
                        AccessTokenChangedToJson(oldAccessToken, currentAccessToken));
            }
        });
    }

    private static void onFacebookProfileChanged(final Profile oldProfile,
                                                 final Profile currentProfile)
    {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				UnityPlayer.UnitySendMessage(FacebookAdapterUnityReceiver, UnityOnFacebookProfileChanged,
                        ProfileChangedToJson(oldProfile, currentProfile));
            }
        });
    }

    /**
     * Sends the error text to failFunc when the response carries an error, otherwise the response
     * JSON to successFunc.
     */
    private static void onRequestMyInfoCompleted(final String successFunc, final String failFunc, final GraphResponse response)
    {
        UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            FacebookRequestError error = response.getError();
            if (error != null)
            {
                UnityPlayer.UnitySendMessage(FacebookAdapterUnityReceiver, failFunc, error.toString());
            }
            else
            {
                UnityPlayer.UnitySendMessage(FacebookAdapterUnityReceiver, successFunc, response.getJSONObject().toString());
            }
            }
        });
    }
}
