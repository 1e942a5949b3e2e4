package com.ixriza.sdk.component.imageloader;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DisplayUtils {

    /**
     * dp to px with the screen density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
