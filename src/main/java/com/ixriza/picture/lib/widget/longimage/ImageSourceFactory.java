package com.ixriza.picture.lib.widget.longimage;

import android.graphics.Bitmap;

public final class ImageSourceFactory {

    private ImageSourceFactory() {
    }

    public static ImageSource fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        return new ImageSource(bitmap);
    }
}
