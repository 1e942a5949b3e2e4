/*
 * Wraps Google sign-in and the Play Games achievements, popups and video clients behind one
 * singleton that GoogleManager drives. signIn records the activity and auth callback, builds the
 * sign-in client once, shows a dialog, signs out any existing account and then launches the
 * sign-in intent. The host must pass the activity result to onActivityResult, which hides the
 * dialog and hands sign-in results to handleSignInResult. Achievement and video requests made
 * while no account is ready set a pending flag and start a sign-in, and handleSignInResult
 * finishes them once the account arrives. Failures are logged through reportFailure and shown as
 * toasts.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.BaseApi;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the state for one sign-in at a time: each signIn call overwrites the activity, the
 * callback and the target of the pending flags.
 */
public class GoogleApi extends BaseApi {
    /**
     * Receives the server auth code after a successful sign-in; handleSignInResult calls it only
     * when that code is non-empty.
     */
    public interface OnAuthCallBack {
        void onLoginSuccess(String authCode);
    }

    /**
     * The holder class creates the instance on first use of getInstance, with no explicit locking.
     */
    private static class InstanceHolder {
        private static GoogleApi instance = new GoogleApi();
    }

    public static GoogleApi getInstance() {
        return GoogleApi.InstanceHolder.instance;
    }

    /**
     * Weak so this long-lived singleton does not keep a finished activity alive; signIn sets it
     * and clear drops it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Built on the first signIn and then reused, so the server client id in effect at that moment
     * stays in its options.
     */
    private GoogleSignInClient signInClient;
    /**
     * Games clients bound to an account: initGamesClients creates each one only if it is still
     * null, and handleSignInResult replaces all three after a successful sign-in.
     */
    private AchievementsClient achievementsClient;
    private GamesClient popupsClient;
    private VideosClient videosClient;
    /**
     * Request codes that let onActivityResult tell sign-in and achievements results apart; the
     * video code is only passed when the capture overlay starts.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_VIDEO_CAPTURE = 9011;
    private String serverClientId;
    private OnAuthCallBack authCallback;
    /**
     * Set when an achievements or video request had to start a sign-in first; handleSignInResult
     * acts on them and then resets both.
     */
    private boolean displayAchievementPending;
    private boolean showVideoOverlayPending;

    private GoogleApi() {
    }

    /**
     * True only when a logged-in account has a non-empty Google name and initGamesClients
     * succeeds, so this check can also create the Games clients as a side effect.
     */
    boolean isGoogleBound() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName()) && initGamesClients();
        }
    }

    /**
     * Affects only a sign-in client built after this call, because signIn creates that client
     * once.
     */
    void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /**
     * After this, initGamesClients returns false until signIn stores a new activity; the cached
     * Games clients and the sign-in client are kept.
     */
    void clear() {
        authCallback = null;
        activityRef = null;
    }

    private boolean checkPlayServices(Activity activity) {
        return GoogleApiHelper.checkGooglePlayServices(activity);
    }

    /**
     * Needs both a last signed-in account and a live activity. Clients that already exist are kept
     * even if the account has changed; only handleSignInResult rebuilds them.
     */
    private boolean initGamesClients() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        if (googleSignInAccount == null || activityRef == null || activityRef.get() == null) {
            return false;
        } else {
            if (achievementsClient == null) {
                achievementsClient = Games.getAchievementsClient(activityRef.get(), googleSignInAccount);
            }
            if (popupsClient == null) {
                popupsClient = Games.getGamesClient(activityRef.get(), googleSignInAccount);
            }
            if (videosClient == null) {
                videosClient = Games.getVideosClient(activityRef.get(), googleSignInAccount);
            }
            return true;
        }
    }

    /**
     * A null activity returns at once without calling back. Otherwise the activity and callback
     * replace any earlier ones, so only the latest caller gets the auth code.
     */
    void signIn(Activity activity, OnAuthCallBack callBack) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        authCallback = callBack;
        if (signInClient == null) {
            // Games default sign-in plus email, a server auth code for serverClientId, and the
            // games and profile scopes; the auth code is what GoogleManager sends to the server.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestEmail().requestServerAuthCode(serverClientId).requestScopes(new Scope("https://www.googleapis.com/auth/games"), new Scope("profile")).build();
            signInClient = GoogleSignIn.getClient(activity, signInOptions);
        }

        // If the Play Services check fails, no dialog or intent follows and the stored callback is
        // never called for this attempt.
        if (checkPlayServices(activity)) {
            showDialog(activity);
            try {
                signOutAndStartSignIn();
            } catch (Throwable e) {
                IxriZaLogger.logError(e);
            }

        }

    }


    /**
     * With a last signed-in account, signInClient.signOut() runs first and the intent starts only after
     * it completes. A failed task is reported but does not stop the sign-in. Without such an
     * account, the intent starts directly.
     */
    private void signOutAndStartSignIn() {
        if (initGamesClients()) {
            if (signInClient != null) {
                signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            reportFailure(new RuntimeException("sign out failed"), -1);
                        }
                        startSignInIntent();
                    }

                });
            }
        } else {
            startSignInIntent();
        }

    }

    /**
     * Hides the dialog whenever the intent cannot be launched, since no activity result will then
     * arrive to hide it in onActivityResult.
     */
    private void startSignInIntent() {
        try {
            if (signInClient != null && activityRef != null && activityRef.get() != null) {
                Intent intent = signInClient.getSignInIntent();
                activityRef.get().startActivityForResult(intent, REQUEST_SIGN_IN);
            } else {
                hideDialog();
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Opens the achievements page at once when the Games clients can be made; otherwise it signs
     * in on the game activity with no auth callback and lets handleSignInResult open the page.
     */
    void displayAchievement2() {
        LogUtil.d("displayAchievement(GoogleApi.java:473)-->>打开成就");
        if (initGamesClients()) {
            LogUtil.d("displayAchievement(GoogleApi.java:478)-->>已授权google，直接打开成就");
            openAchievementsPage();
        } else {
            LogUtil.d("displayAchievement(GoogleApi.java:485)-->>未授权google，授权");
            displayAchievementPending = true;
            signIn(IxriZaCore.getGameActivity(), null);
        }
    }

    /**
     * Same pattern as displayAchievement2: capture starts at once when clients are ready, or after
     * the sign-in that the pending flag marks.
     */
    void showVideoOverlay2() {
        if (initGamesClients()) {
            startVideoCapture();
        } else {
            LogUtil.d("showVideoOverlay(GoogleApi.java:502)-->>未授权google，授权");
            showVideoOverlayPending = true;
            signIn(IxriZaCore.getGameActivity(), null);

        }
    }

    /**
     * Returns an empty string when nobody is signed in; otherwise it returns whatever server auth
     * code the last account holds.
     */
    String getAuthCode() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        return googleSignInAccount == null ? "" : googleSignInAccount.getServerAuthCode();
    }

    /**
     * Builds a fresh videos client on each call instead of using videosClient. It returns quietly
     * when the overlay is already visible or capturing. Every failure path shows the same not-supported
     * toast.
     */
    private void startVideoCapture() {
        try {
            Games.getVideosClient(activityRef.get(), GoogleSignIn.getLastSignedInAccount(activityRef.get())).getCaptureState().addOnCompleteListener(new OnCompleteListener<CaptureState>() {

                @Override
                public void onComplete(@NonNull Task<CaptureState> task) {
                    // A visible overlay or a running capture ends the call here, so a second
                    // overlay is never requested on top of the first.
                    if (task.isSuccessful() && task.getResult() != null) {
                        if (task.getResult().isOverlayVisible() || task.getResult().isCapturing()) {
                            return;
                        }
                        // A second videos client is built here for the overlay intent, again from
                        // the last signed-in account and the current activity.
                        Games.getVideosClient(activityRef.get(), GoogleSignIn.getLastSignedInAccount(activityRef.get())).getCaptureOverlayIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activityRef.get().startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);

                            }

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                showErrorToast(R.string.sdk_record_video_not_support_message);
                            }

                        });
                    } else {
                        showErrorToast(R.string.sdk_record_video_not_support_message);
                    }

                }

            });
        } catch (Exception exception) {
            showErrorToast(R.string.sdk_record_video_not_support_message);
            IxriZaLogger.logError(exception);
        }
    }

    /**
     * Does nothing while achievementsClient is null, which is why handleSignInResult builds the
     * clients before calling here.
     */
    private void openAchievementsPage() {
        if (achievementsClient != null) {
            // The login listener hears of success before the achievements intent is requested,
            // whether or not that request later succeeds.
            OnGoogleLoginListener googleLoginListener = GoogleManager.getInstance().getOnGoogleLoginListener();
            if (googleLoginListener != null) {
                googleLoginListener.onLoginSuccess();
            }
            achievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Started from the game activity rather than activityRef, so its
                            // result arrives wherever the game forwards onActivityResult.
                            IxriZaCore.getGameActivity().startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The code -1 matches none of the status codes in reportFailure, so
                            // this failure goes to the default error log.
                            reportFailure(e, -1);
                        }

                    });
        }

    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runs for every request code, including ones this class never started, so a stale
            // dialog is always dismissed.
            hideDialog();
            if (requestCode == REQUEST_SIGN_IN) {
                handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            } else if (requestCode == REQUEST_ACHIEVEMENTS) {
                // 成就界面以结果码10001返回
                if (resultCode == 10001) {
                    // On this result code the sign-in client is signed out, so the next signIn
                    // starts without a cached account.
                    if (signInClient != null) {
                        signInClient.signOut();
                    }
                }
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }

    }

    /**
     * On success, a pending video request starts first. After that, the Games clients are rebuilt
     * from the returned account, and a pending achievements request opens the page with them.
     */
    private void handleSignInResult(@NonNull GoogleSignInResult result) {
        // Both pending flags are reset only after the success branch has a non-null account or on
        // failure; the null-account branch leaves them as they were.
        if (result.isSuccess()) {
            // 展示视频
            if (showVideoOverlayPending) {
                startVideoCapture();
            }
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                // Without a live activity the old clients stay, and a pending achievements request
                // uses whatever achievementsClient already holds.
                if (activityRef != null && activityRef.get() != null) {
                    achievementsClient = Games.getAchievementsClient(activityRef.get(), account);
                    popupsClient = Games.getGamesClient(activityRef.get(), account);
                    videosClient = Games.getVideosClient(activityRef.get(), account);
                }
                // 打开成就: only now that the achievements client exists
                if (displayAchievementPending) {
                    openAchievementsPage();
                }

                String authCode = account.getServerAuthCode();
                // An empty auth code is treated as a failed connection: the callback is skipped
                // and an error toast is shown.
                if (TextUtils.isEmpty(authCode)) {
                    reportFailure(new RuntimeException("authCode is empty"), -1);
                    showErrorToast(R.string.sdk_google_connection_failed_message);
                } else {
                    if (authCallback != null) {
                        authCallback.onLoginSuccess(authCode);
                    }
                    // 打开成就或视频时，如果当前账号还未绑定google，则执行绑定
                    // 静默绑定
                    if (displayAchievementPending || showVideoOverlayPending) {
                        if (AccountManager.getInstance().getLoginedAccount() != null && TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName())) {
                            LogUtil.w("onSuccess(GoogleApi.java:141)-->>打开成就并当前账号还未绑定google，执行异步绑定");
                            if (activityRef != null && activityRef.get() != null) {
                                // showToast is false and the callback is null, so the bind runs
                                // without toasts or start and complete callbacks.
                                GoogleManager.getInstance().bindAccount(activityRef.get(), authCode, false, null);
                            }
                        }
                    }
                }
                displayAchievementPending = false;
                showVideoOverlayPending = false;
            } else {
                reportFailure(new RuntimeException("google account is null"), -1);
                showErrorToast(R.string.sdk_google_connection_failed_message);

            }
        } else {
            // The toast prefers the status message text and falls back to the generic string. The
            // status code is what reportFailure uses to choose the log level.
            String msg = result.getStatus().getStatusMessage();
            displayAchievementPending = false;
            showVideoOverlayPending = false;
            // The real status code goes to reportFailure, so cancellation codes are not logged
            // while configuration errors are logged as fatal.
            reportFailure(new RuntimeException("google sign in failed:" + result.getStatus().getStatusCode()), result.getStatus().getStatusCode());
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToastShort(activityRef != null && activityRef.get() != null ? activityRef.get() : IxriZaCore.getApplicationContext(), msg);
            } else {
                showErrorToast(R.string.sdk_google_connection_failed_message);
            }
        }
    }

    /**
     * Falls back to the application context when the activity is gone, so the toast can still be
     * shown.
     */
    private void showErrorToast(int msg) {
        ToastUtil.showToastLong(activityRef != null && activityRef.get() != null ? activityRef.get() : IxriZaCore.getApplicationContext(), msg);
    }

    /**
     * Reports a failure to IxriZaLogger, choosing the level by error code; any exception thrown
     * while reporting is only printed, so callers never see it.
     */
    private void reportFailure(Exception exception, int errorCode) {
        try {
            // Capacity 4 with load factor 1 holds the two entries below without resizing.
            Map<String, String> params = new HashMap<>(4, 1);
            params.put("where", "GoogleApi" + "|reportFailure, version:" + GoogleApiHelper.clientVersion);
            params.put("exception", Log.getStackTraceString(exception));
            switch (errorCode) {
                // Both codes are logged as fatal under the "GoogleConfigError" tag.
                case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
                case GoogleSignInStatusCodes.DEVELOPER_ERROR:
                    IxriZaLogger.logFatal(exception, params, "GoogleConfigError", "");
                    break;
                // Both cancellation codes are skipped, so a user closing the dialog produces no
                // log.
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    break;
                case GoogleSignInStatusCodes.CANCELED:
                    break;
                default:
                    IxriZaLogger.logError2(exception, params);
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Runs only when the logged-in account has a Google name and both clients already exist;
     * otherwise nothing happens and no sign-in is started.
     */
    void unlockAchievement2(String achievementId) {
        LogUtil.d("unlockAchievement(GoogleApi.java:194)-->>调用解锁成就");
        AccountInfo loginAccountInfo = AccountManager.getInstance().getLoginedAccount();
        if (loginAccountInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginAccountInfo.getGoogleName())) {
            LogUtil.d("unlockAchievement(GoogleApi.java:197)-->>已绑定Google，准备解锁");
            if (achievementsClient != null && popupsClient != null) {
                // Popups are attached to the game activity's content view so the unlock banner is
                // shown over the game.
                popupsClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                achievementsClient.unlockImmediate(achievementId).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>" + Log.getStackTraceString(e));
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>" + "解锁成就成功");
                    }
                });
            }
        } else {
            LogUtil.d("unlockAchievement(GoogleApi.java:205)-->>未绑定google，不执行解锁");
        }
    }

    /**
     * Has the same preconditions as unlockAchievement2; step is passed straight to
     * incrementImmediate, and the Boolean that the task returns is only logged.
     */
    void incrementAchievement2(String achievementId, int step) {
        LogUtil.d("incrementAchievement(GoogleApi.java:208)-->>调用增量成就");
        AccountInfo loginAccountInfo = AccountManager.getInstance().getLoginedAccount();
        if (loginAccountInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginAccountInfo.getGoogleName())) {
            LogUtil.d("incrementAchievement(GoogleApi.java:212)-->>已绑定Google，准备增量");
            if (achievementsClient != null && popupsClient != null) {
                popupsClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                achievementsClient.incrementImmediate(achievementId, step)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>" + Log.getStackTraceString(e));
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>" + "增量成就成功" + aBoolean);

                            }
                        });
            }
        } else {
            LogUtil.d("incrementAchievement(GoogleApi.java:231)-->>未绑定google，不执行增量");
        }
    }
}
