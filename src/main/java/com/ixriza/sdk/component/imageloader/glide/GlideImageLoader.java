/*
 * Implements ILoader on top of Glide. request turns an ImageLoaderOptions into a Glide
 * RequestBuilder through buildRequest, which sets the output type and source. It then adds a size
 * override, disables animation, and builds the transformations. It either loads into the options'
 * ImageView with placeholder, error image and the intercept listener, or, with no view, into a
 * SimpleTarget that forwards the result to the listener for the chosen type. requestWithSync uses
 * the same buildRequest but blocks on a future. The context stored by init is used by the cache,
 * clear and pause methods, so init must run before them.
 */
package com.ixriza.sdk.component.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixriza.sdk.component.imageloader.ILoader;
import com.ixriza.sdk.component.imageloader.ImageLoaderOptions;
import com.ixriza.sdk.component.imageloader.OnDiskCacheListener;
import com.ixriza.sdk.component.imageloader.OnResourceInterceptListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class GlideImageLoader implements ILoader {

    /**
     * Set only by init and null until then. request does not use it; it takes the context from the
     * options.
     */
    private Context context;

    @Override
    public void init(final Context context, int imageDiskCacheSize) {
        this.context = context;
        // The disk cache size argument is not read. Only Glide's memory category is set, which
        // scales its memory cache and bitmap pool limits.
        Glide.get(context).setMemoryCategory(MemoryCategory.NORMAL);
    }

    @Override
    public void request(final ImageLoaderOptions options) {

        RequestBuilder requestBuilder = buildRequest(options);

        if (requestBuilder == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();

        // Both dimensions must be positive. Otherwise Glide takes the size from the target or uses
        // the original size.
        if (options.getWidth() > 0 && options.getHeight() > 0) {
            requestOptions = requestOptions.override(options.getWidth(), options.getHeight());
        }

        // Turns off Glide's transition, so the image appears at once instead of fading in.
        requestOptions = requestOptions.dontAnimate();

        // Called before the view check because it also sets a downsample strategy on
        // requestOptions. The returned transformation is only added in the ImageView branch.
        Transformation scaleTransformation = buildScaleTransformation(options, requestOptions);

        Transformation shapeTransformation = buildShapeTransformation(options);

        if (options.getTargetView() != null) {
            // A non-ImageView target ends the call silently: nothing is loaded and no listener is
            // called.
            if (!(options.getTargetView() instanceof ImageView)) {
                return;
            }

            // A positive resource id wins over a drawable. When neither is set, no placeholder is
            // applied.
            if (options.getPlaceHolderResId() > 0) {
                requestOptions = requestOptions.placeholder(options.getPlaceHolderResId());
            } else if (options.getPlaceHolderDrawable() != null) {
                requestOptions = requestOptions.placeholder(options.getPlaceHolderDrawable());
            }

            if (options.getErrorResId() > 0) {
                requestOptions = requestOptions.error(options.getErrorResId());
            } else if (options.getErrorDrawable() != null) {
                requestOptions = requestOptions.error(options.getErrorDrawable());
            }
            // Scale goes before shape, so the circle or rounded corners are cut from the already
            // scaled image. Glide applies several transformations in array order.
            List<Transformation> transformations = new ArrayList<>();
            if (scaleTransformation != null) {
                transformations.add(scaleTransformation);
            }
            if (shapeTransformation != null) {
                transformations.add(shapeTransformation);
            }
            if (transformations.size() > 0) {
                Transformation[] transformationsArray = new Transformation[transformations.size()];
                for (int i = 0; i < transformations.size(); i++) {
                    transformationsArray[i] = transformations.get(i);
                }
                requestOptions.transform(transformationsArray);
            }
            // Both callbacks return false, so Glide still sets the image or error drawable on the
            // ImageView after the intercept listener has run.
            requestBuilder.listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    OnResourceInterceptListener listener = options.getOnResourceInterceptListener();
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    OnResourceInterceptListener listener = options.getOnResourceInterceptListener();
                    if (listener != null) {
                        listener.onResourceReady(resource);
                    }
                    return false;
                }
            })
                .apply(requestOptions).into((ImageView) options.getTargetView());
        } else {
            // Only the shape transformation is used here. The scale code affects view-less loads
            // only through the downsample strategy set earlier.
            if (shapeTransformation != null) {
                requestOptions.transform(new Transformation[]{shapeTransformation});
            }
            // Without an override size, SimpleTarget's no-argument constructor asks Glide for the
            // original image size.
            SimpleTarget simpleTarget;

            // The target chosen here receives the type that buildRequest asked Glide for. With
            // more than one as* flag set, the two methods check the flags in different orders.
            if (options.isAsGif()) {
                simpleTarget = new SimpleTarget<GifDrawable>() {

                    @Override
                    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                        onGifReady(resource, transition);
                    }

                    // Each target calls its listener only when one is set; with none, the result
                    // is not reported.
                    public void onGifReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                        ImageLoaderOptions.OnGifDrawableListener gifDrawableListener = options.getOnGifDrawableListener();
                        if (gifDrawableListener != null) {
                            gifDrawableListener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageLoaderOptions.OnGifDrawableListener gifDrawableListener = options.getOnGifDrawableListener();
                        if (gifDrawableListener != null) {
                            gifDrawableListener.onFailed();
                        }
                    }
                };
            } else if (options.isAsBitmap()) {

                simpleTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        onBitmapReady(resource, transition);
                    }

                    public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        ImageLoaderOptions.OnBitmapListener bitmapListener = options.getOnBitmapListener();
                        if (bitmapListener != null) {
                            bitmapListener.onSuccess(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageLoaderOptions.OnBitmapListener bitmapListener = options.getOnBitmapListener();
                        if (bitmapListener != null) {
                            bitmapListener.onFailed();
                        }
                    }
                };
            } else if (options.isAsFile()) {
                simpleTarget = new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        onFileReady(resource, transition);
                    }

                    public void onFileReady(File resource, Transition<? super File> transition) {
                        ImageLoaderOptions.OnFileListener fileListener = options.getOnFileListener();
                        if (fileListener != null) {
                            fileListener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageLoaderOptions.OnFileListener fileListener = options.getOnFileListener();
                        if (fileListener != null) {
                            fileListener.onFailed();
                        }
                    }
                };
            } else {
                simpleTarget = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        onDrawableReady(resource, transition);
                    }

                    public void onDrawableReady(Drawable resource, Transition<? super Drawable> transition) {
                        ImageLoaderOptions.OnDrawableListener drawableListener = options.getOnDrawableListener();
                        if (drawableListener != null) {
                            drawableListener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ImageLoaderOptions.OnDrawableListener drawableListener = options.getOnDrawableListener();
                        if (drawableListener != null) {
                            drawableListener.onFailed();
                        }
                    }
                };
            }

            // The load starts here, and Glide calls the target's callbacks on the main thread.
            requestBuilder.apply(requestOptions).into(simpleTarget);
        }
    }

    /**
     * Code 2 gives Glide's CircleCrop, and code 1 gives RoundedCorners with the radius in pixels.
     * Any other code returns null, meaning no shape.
     */
    private Transformation buildShapeTransformation(ImageLoaderOptions options) {
        Transformation transformation = null;
        switch (options.getShapeMode()) {
            case 2:
                transformation = new CircleCrop(); // 圆形
                break;
            case 1:
                transformation = new RoundedCorners(options.getRoundRectRadius()); // 圆角
                break;
        }
        return transformation;
    }

    /**
     * Fit-center (3) and center-crop (1) also set a matching downsample strategy, so the decoded
     * bitmap is reduced by the same fit rule before the transformation runs. Center-inside (2)
     * keeps Glide's default downsampling. Any other code returns null and leaves requestOptions
     * unchanged.
     */
    private Transformation buildScaleTransformation(ImageLoaderOptions options, RequestOptions requestOptions) {
        Transformation transformation = null;
        switch (options.getScaleMode()) {
            case 3:
                transformation = new FitCenter();
                requestOptions.downsample(DownsampleStrategy.FIT_CENTER);
                break;
            case 1:
                transformation = new CenterCrop();
                requestOptions.downsample(DownsampleStrategy.CENTER_OUTSIDE);
                break;
            case 2:
                transformation = new CenterInside();
                break;
        }
        return transformation;
    }

    /**
     * The output type follows asBitmap, then asGif, then asFile, else Drawable. If no source is
     * set, load() is never called on the builder.
     */
    private RequestBuilder buildRequest(ImageLoaderOptions options) {
        RequestManager requestManager = Glide.with(options.getContext());

        RequestBuilder requestBuilder;

        if (options.isAsBitmap()) {
            requestBuilder = requestManager.asBitmap();
        } else if (options.isAsGif()) {
            requestBuilder = requestManager.asGif();
        } else if (options.isAsFile()) {
            requestBuilder = requestManager.asFile();
        } else {
            requestBuilder = requestManager.asDrawable();
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty url falls through to the next
        // source.
        if (!TextUtils.isEmpty(options.getUrl())) {
            requestBuilder = requestBuilder.load(options.getUrl());
        } else if (!TextUtils.isEmpty(options.getFilePath())) {
            requestBuilder = requestBuilder.load(options.getFilePath());
        } else if (options.getResId() > 0) {
            requestBuilder = requestBuilder.load(options.getResId());
        } else if (options.getRawUri() != null) {
            requestBuilder = requestBuilder.load(options.getRawUri());
        }

        return requestBuilder;
    }

    @Override
    public Object requestWithSync(ImageLoaderOptions options) {
       // Only the output type, the source and the size reach the synchronous request.
       // Placeholders, scale and shape codes are not applied.
       RequestBuilder requestBuilder = buildRequest(options);
        if (requestBuilder == null) {
            return null;
        }
        Future future = null;
        if (options.getWidth() > 0 && options.getHeight() > 0) {
            future = requestBuilder.submit(options.getWidth(), options.getHeight());
        } else {
            // With no size, submit() requests the image at its original size.
            future = requestBuilder.submit();
        }

        Object o = null;
        try {
            // get() blocks until Glide finishes, and Glide requires it to be called off the main
            // thread. So requestWithSync must run on a background thread.
            o = future.get();
        } catch (Exception e) {
            // The interrupt flag is restored so the calling thread can still see the interruption.
            // Any failure leaves the method returning null.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
        return o;
    }

    public int getDiskCacheSize() {
        // 1024 × 1024 × 250 = 262,144,000 bytes, which is within int range.
        return 1024 * 1024 * 250; // 250m
    }

    @Override
    public void clearDiskCache() {
        // 清除磁盘缓存
        Glide.get(context).clearDiskCache();

    }

    @Override
    public void clearMemoryCache() {
        // 清除内存缓存
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearCacheByUrl(String url) {

    }


    @Override
    public void clearMemoryCacheByUrl(String url) {

    }

    @Override
    public void clearMemoryCacheByView(View view) {
        // Cancels any Glide load aimed at the view and releases the resources Glide holds for it.
        Glide.with(context).clear(view);
    }

    @Override
    public File getCacheFromDisk(String url) {

        return null;
    }

    @Override
    public void getCacheFromDisk(final String url, final OnDiskCacheListener listener) {

    }

    @Override
    public long getMemoryCacheSize() {
        return 0;
    }

    @Override
    public boolean isCached(String url) {
        return false;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onPause() {
        // Pauses requests of the RequestManager tied to the stored context until onResume calls
        // resumeRequests.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void onResume() {
        Glide.with(context).resumeRequests();
    }
}
