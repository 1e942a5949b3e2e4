/*
 * Implements the picture library's ImageEngine on top of Glide, so folder covers, grid thumbnails,
 * plain images and previews all load through one shared instance from createGlideEngine. Grid and
 * plain loads return early on an empty url and send urls ending in .gif, in any letter case, to
 * showPicture, which lets Glide choose the decoder. Other urls go straight into the view. The two
 * preview overloads decode to a Bitmap, then use LongImageDetector on its width and height to show
 * either the SubsamplingScaleImageView or the plain ImageView and hide the other. Only the
 * overload with an ImageCompleteCallback reports loading start, failure and finish.
 */
package com.ixriza.sdk.component.pictureselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ixriza.picture.lib.engine.ImageEngine;
import com.ixriza.picture.lib.util.LongImageDetector;
import com.ixriza.picture.lib.listener.ImageCompleteCallback;
import com.ixriza.picture.lib.widget.longimage.ImageSourceFactory;
import com.ixriza.picture.lib.widget.longimage.ImageViewState;
import com.ixriza.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements ImageEngine {

    public static final String TAG = "GlideEngine";

    /**
     * Set once by createGlideEngine and returned by every later call.
     */
    private static GlideEngine instance;


    /**
     * Private, so instances come only from createGlideEngine.
     */
    private GlideEngine() {
    }

    /**
     * 双重锁
     */
    public static GlideEngine createGlideEngine() {
        // The first check skips the lock once the instance exists. The second check runs inside
        // the lock and stops a thread that waited on the lock from creating another instance after
        // a competing thread already made one.
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }


    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // GIF urls get no separate handling here and take the same path as showPicture.
        showPicture(context,url,imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Covers are decoded as a Bitmap at a requested 180 by 180 and center cropped.
        // sizeMultiplier 0.5 scales that target, so Glide loads about 90 by 90 pixels per cover.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder)
                        .override(180, 180)
                        .centerCrop().sizeMultiplier(0.5f))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource puts a RoundedBitmapDrawable wrapping the bitmap
                        // into the view, instead of letting the target set the raw bitmap.
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(1);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
    }

    /**
     * 加载列表图片
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        String logMessage = " 加载图片列表图片 url is:"+url;
        // An empty or null url leaves the view untouched, with no placeholder applied.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The suffix check is case-insensitive, so photo.GIF also goes to showPicture. That branch
        // applies no placeholder, unlike the other branch.
        if (url.toLowerCase().endsWith(".gif")) {
            showPicture(context, url, imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                    .into(imageView);
        }
    }

    /**
     * 普通图片
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.toLowerCase().endsWith(".gif")) {
            showPicture(context, url, imageView);
        } else {
            // Unlike loadGridImage, no placeholder is applied here.
            Glide.with(context)
                    .load(url)
                    .into(imageView);
        }
    }

    /**
     * Shared by the GIF branches above. Glide picks the decoder, so animated GIFs play.
     */
    public void showPicture(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 加载预览图片
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final ImageCompleteCallback callback) {
        // Glide's ImageViewTarget drives the callbacks. onLoadStarted runs when the request
        // begins, then setResource runs on success or onLoadFailed runs on error. Each override
        // checks callback for null before using it.
        Glide.with(context)
                .asBitmap()
                .load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // The loading indicator is hidden before the null check, so it is cleared even
                // when setResource is called with a null bitmap.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource != null) {
                    // Exactly one of the two views ends up visible, chosen from the bitmap's width
                    // and height.
                    boolean eqLongImage = LongImageDetector.isLongImage(resource.getWidth(), resource.getHeight());
                    // 长图判断
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    // A long image is handed to the subsampling view through
                    // ImageSourceFactory.fromBitmap, with quick scale, zoom and pan turned on. The
                    // plain ImageView is only hidden and keeps whatever it showed before.
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(ImageSourceFactory.fromBitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        // 普通图片
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView, final SubsamplingScaleImageView longImageView) {
        // Applies the same long-image split as the overload above but takes no callback, so
        // nothing is notified when loading starts, fails or ends. On failure the visibility of
        // both views stays as it was.
        Glide.with(context)
                .asBitmap()
                .load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    boolean eqLongImage = LongImageDetector.isLongImage(resource.getWidth(), resource.getHeight());
                    // 长图判断
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(ImageSourceFactory.fromBitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        // 普通图片
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }
}
