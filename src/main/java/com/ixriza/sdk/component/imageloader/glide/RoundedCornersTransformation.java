/*
 * Glide bitmap transformation that center-crops the image to the output size and redraws it with
 * rounded corners onto an ARGB_8888 bitmap of the same size. The corner radius is given in dp to
 * the constructor and converted to pixels once there. It defaults to DEFAULT_RADIUS, 4 dp.
 */
package com.ixriza.sdk.component.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.ixriza.sdk.component.imageloader.DisplayUtils;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    public static final int DEFAULT_RADIUS = 4;

    /**
     * The initial 1f is always replaced, because both constructors end in the dp constructor.
     */
    private float radius = 1f;

    public RoundedCornersTransformation(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    public RoundedCornersTransformation(Context context, float dp) {
        this.radius = DisplayUtils.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap soureBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return createRoundedBitmap(pool, soureBitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * The shader fills the whole rectangle, and drawRoundRect uses the same radius for x and y.
     * For example, on a 100×100 bitmap with a 12 px radius, each corner becomes a quarter circle
     * of 12 px. The target matches the cropped source size, so no scaling takes place.
     */
    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        Bitmap target = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (target == null) {
            target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        return target;
    }

}
