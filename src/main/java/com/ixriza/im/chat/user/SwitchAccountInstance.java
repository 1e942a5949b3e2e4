/*
 * Process-wide registry of account-switch listeners, plus an isSwitching flag that only
 * setSwitchAccount changes. The notify methods call every registered listener in the order it was
 * added.
 */
package com.ixriza.im.chat.user;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountInstance {
    /**
     * Duplicates are allowed, so a listener added twice is called twice. remove drops only one
     * entry. Listeners must not add or remove entries while a notify loop runs, or the ArrayList
     * iterator throws ConcurrentModificationException.
     */
    private List<ISwitchAccountListener> mSwitchAccountListeners = new ArrayList<>();

    public static SwitchAccountInstance getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSwitchAccountListener(ISwitchAccountListener listener) {
        mSwitchAccountListeners.add(listener);
    }

    public boolean isSwitching() {
        return isSwitching;
    }

    public void notifySwitchBefore() {
        for (ISwitchAccountListener listener : mSwitchAccountListeners) {
            listener.switchBefore();
        }
    }

    public void notifySwitchConnected() {
        for (ISwitchAccountListener listener : mSwitchAccountListeners) {
            listener.switchConnected();
        }
    }

    public void removeSwitchAccountListener(ISwitchAccountListener listener) {
        mSwitchAccountListeners.remove(listener);
    }

    public void setSwitchAccount(boolean flag) {
        isSwitching = flag;
    }


    private SwitchAccountInstance() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static final class SingletonHolder {
        private static final SwitchAccountInstance INSTANCE = new SwitchAccountInstance();
    }

    private boolean isSwitching = false;

    public interface ISwitchAccountListener {
        void switchBefore();

        void switchConnected();
    }
}
