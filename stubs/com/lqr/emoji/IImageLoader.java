package com.lqr.emoji;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the LQREmotionKit emoji library (not served here): how the kit shows a sticker
 * image, given by the app to {@link LQREmotionKit#init}.
 */
public interface IImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
