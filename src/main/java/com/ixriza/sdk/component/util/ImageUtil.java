package com.ixriza.sdk.component.util;

import android.content.Context;

/**
 * Image resource lookups.
 */
public class ImageUtil {

    /**
     * The id of the app's drawable of that name, or 0 when the app has none.
     */
    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
