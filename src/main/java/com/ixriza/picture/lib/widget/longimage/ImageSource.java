package com.ixriza.picture.lib.widget.longimage;

import android.graphics.Bitmap;

/**
 * The picture a SubsamplingScaleImageView shows (ImageSourceFactory makes them).
 */
public final class ImageSource {

    private final Bitmap bitmap;

    ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
