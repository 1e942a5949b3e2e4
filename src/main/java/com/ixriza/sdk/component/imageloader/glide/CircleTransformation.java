/*
 * Glide bitmap transformation that first center-crops the image to the requested output size. It
 * then takes the largest centered square and paints it as an anti-aliased circle onto an ARGB_8888
 * bitmap, taken from the pool or created new.
 */
package com.ixriza.sdk.component.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CircleTransformation extends BitmapTransformation {

    public CircleTransformation(Context context) {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap soureBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return createCircleBitmap(pool, soureBitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * Example: for a 300×200 bitmap, size is 200, x is 50 and y is 0, so the square spans columns
     * 50 to 249. The circle then has radius 100 and is centered at (100, 100). ARGB_8888 keeps an
     * alpha channel so the area outside the circle can be transparent.
     */
    private Bitmap createCircleBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap target = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (target == null) {
            target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        // The square and the target are both size × size, so the shader maps pixels one to one.
        // CLAMP only affects sampling at the edges.
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return target;
    }
}
