package com.ixriza.sdk.entry.util;

import android.os.SystemClock;
import android.view.View;

import com.ixriza.sdk.core.config.SDKConfigManager;

/**
 * View helpers of the account screens.
 */
public class ViewUtil {

    /**
     * Passes clicks on to the target, but drops a click that comes within half a second of the one
     * before, so a double tap starts one login, not two.
     */
    public static class ClickProxy implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL_MS = 500;

        private final View.OnClickListener target;
        private long lastClickTime;

        public ClickProxy(View.OnClickListener target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
                return;
            }
            lastClickTime = now;
            target.onClick(v);
        }
    }

    /**
     * Hides each view whose tag (a login type such as "facebook") is not in the config's
     * ucLoginType. Views it keeps are left as they are, hidden ones stay hidden.
     */
    public static void toggleViewsVisibilityByUcLoginType(View... views) {
        for (View view : views) {
            if (view != null && (view.getTag() == null || !SDKConfigManager.isSupported(view.getTag().toString()))) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
