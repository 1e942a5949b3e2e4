package com.ixriza.sdk.user.email;

/**
 * Result of EmailManager.checkEmail. onStart and onComplete are no-ops, so callers override only
 * what they follow.
 */
public abstract class CheckEmailCallback {

    /**
     * @param isRegisted true when a passport exists for the email
     * @param isBinded   true when the email is already used in this game
     * @param needVerify true when the email must be proved with a code before it is used
     */
    protected abstract void onSuccess(boolean isRegisted, boolean isBinded, boolean needVerify);

    public void onStart() {
        // NOP
    }

    public void onComplete() {
        // NOP
    }
}
