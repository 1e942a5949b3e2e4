package com.lqr.emoji;

import android.content.Context;

/**
 * Stand-in for the LQREmotionKit emoji library (published on JitPack only, not served here): the
 * kit's set-up, keeping the application context and the image loader its panels show stickers
 * with.
 */
public class LQREmotionKit {

    private static Context sContext;
    private static IImageLoader sImageLoader;

    public static void init(Context context, IImageLoader imageLoader) {
        sContext = context.getApplicationContext();
        sImageLoader = imageLoader;
    }
}
