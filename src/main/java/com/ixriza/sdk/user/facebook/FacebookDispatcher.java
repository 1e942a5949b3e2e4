/*
 * Process-wide registry that tells listeners when the Facebook login state changes. FacebookApi
 * calls dispatchStatusChanged after a login succeeds and after logout.
 */
package com.ixriza.sdk.user.facebook;

import java.util.ArrayList;
import java.util.List;

public class FacebookDispatcher {

    public static FacebookDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private List<OnFacebookStatusChangeListener> mListeners;

    private FacebookDispatcher() {
        mListeners = new ArrayList<>();
    }

    public void addOnFacebookStatusChangeListener(OnFacebookStatusChangeListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener is called
        // at most once per dispatch.
        if (null != listener && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void dispatchStatusChanged() {
        for (OnFacebookStatusChangeListener listener : mListeners) {
            if (null != listener) {
                listener.onStatusChanged();
            }
        }
    }

    public void removeOnFacebookStatusChangeListener(OnFacebookStatusChangeListener listener) {
        mListeners.remove(listener);
    }

    public interface OnFacebookStatusChangeListener {
        void onStatusChanged();
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final FacebookDispatcher INSTANCE = new FacebookDispatcher();
    }
}
