/*
 * Process-wide holder for the game's one OnUserCallbackListener, created lazily with
 * double-checked locking on a volatile field. Setting a listener replaces the previous one, and
 * null unsets it, so every notification is then skipped.
 */
package com.ixriza.sdk.user.base;

public class UserCallbackManager {

    private static volatile UserCallbackManager mInstance;

    private UserCallbackManager() {

    }

    public static UserCallbackManager getInstance() {
        if (null == mInstance) {
            synchronized (UserCallbackManager.class) {
                if (null == mInstance) {
                    mInstance = new UserCallbackManager();
                }
            }
        }
        return mInstance;
    }

    private OnUserCallbackListener onUserCallbackListener;

    public OnUserCallbackListener getOnUserCallbackListener() {
        return onUserCallbackListener;
    }

    /**
     * Forwards the bound platform to the listener, and does nothing when no listener is set.
     */
    public void onUserBound(@IxriZaAccountPlatform int accountPlatform) {
        if (onUserCallbackListener != null) {
            onUserCallbackListener.onUserBound(accountPlatform);
        }
    }

    public void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener) {
        this.onUserCallbackListener = onUserCallbackListener;
    }
}
