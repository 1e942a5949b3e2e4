package com.ixriza.im.entry;

/**
 * Hears the server's chat switch for the user (0 or 1: chat barred) and logs it.
 */
public class OnUserSwitchIMListenerManager {
    private static final OnUserSwitchIMListenerManager INSTANCE = new OnUserSwitchIMListenerManager();

    public static OnUserSwitchIMListenerManager getOnUserSwtichIMListenerInstance() {
        return INSTANCE;
    }

    private OnUserSwitchIMListenerManager() {
    }

    public void notifyOnUserSwitchListener(long userSwitch) {
        IMLogUtil.xlogD("user switch=" + userSwitch);
    }
}
