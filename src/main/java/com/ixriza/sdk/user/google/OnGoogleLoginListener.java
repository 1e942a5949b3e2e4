package com.ixriza.sdk.user.google;

/**
 * Told when the account is signed in with Google (login, bind, or the sign-in before achievements).
 */
public interface OnGoogleLoginListener {

    void onLoginSuccess();
}
