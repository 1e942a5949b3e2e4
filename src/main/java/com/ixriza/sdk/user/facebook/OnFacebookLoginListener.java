package com.ixriza.sdk.user.facebook;

/**
 * Outcome of one Facebook login. Only success must be handled; cancel and error are no-ops.
 */
public abstract class OnFacebookLoginListener {

    public abstract void onLoginSuccess(String accessToken);

    public void onLoginCancel() {
        // NOP
    }

    public void onLoginError() {
        // NOP
    }
}
