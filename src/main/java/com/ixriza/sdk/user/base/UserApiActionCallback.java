package com.ixriza.sdk.user.base;

/**
 * Progress and outcome of one user-centre call. Every method is a no-op, so callers override only
 * the steps they follow.
 */
public abstract class UserApiActionCallback {

    public void onStart() {
        // NOP
    }

    public void onComplete() {
        // NOP
    }

    public void onSuccess() {
        // NOP
    }

    public void onFailed() {
        // NOP
    }
}
