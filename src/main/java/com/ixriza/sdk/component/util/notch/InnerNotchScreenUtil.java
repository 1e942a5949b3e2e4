package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

/**
 * Reads the notch of the screen an activity is shown on, through the system's display cutout
 * (Android 9 and later). Earlier versions have no common notch API, so they read as no notch.
 */
public class InnerNotchScreenUtil {

    /**
     * The activity's window must be attached (insets are known only then); before that, and on
     * screens without a cutout, the result says no notch, with an empty safe inset.
     */
    public static InnerNotchProperty getNotchProperty(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                Rect safeInset = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                return new InnerNotchProperty(true, safeInset);
            }
        }
        return new InnerNotchProperty(false, new Rect());
    }
}
