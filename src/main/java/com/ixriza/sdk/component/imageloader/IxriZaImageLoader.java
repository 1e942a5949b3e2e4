/*
 * Gives the app one shared entry point for image loading and forwards each request to a
 * replaceable ILoader, which is Glide-backed by default. getInstance creates the single instance
 * lazily with double-checked locking. The constructor builds and initialises a GlideImageLoader
 * with the application context, and setLoader can later swap in another loader. display sends
 * asynchronous requests. downloadWithSync builds options for a view-less load of the chosen type
 * and blocks until the result is ready.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.IntDef;

import com.ixriza.sdk.component.imageloader.glide.GlideImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description: 图片加载类
 */
public class IxriZaImageLoader {

    /**
     * Restricts the int passed to downloadWithSync to these four constants at lint time. SOURCE
     * retention means nothing is checked at runtime.
     */
    @IntDef({IMAGE_REQUEST_TYPE_DRAWABLE, IMAGE_REQUEST_TYPE_BITMAP, IMAGE_REQUEST_TYPE_GIF, IMAGE_REQUEST_TYPE_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageRequestType {

    }

    public static final int IMAGE_REQUEST_TYPE_DRAWABLE = 1;

    public static final int IMAGE_REQUEST_TYPE_BITMAP = 2;

    public static final int IMAGE_REQUEST_TYPE_GIF = 3;

    public static final int IMAGE_REQUEST_TYPE_FILE = 4;

    /**
     * volatile ensures that a thread passing the first null check without the lock sees a fully
     * constructed instance.
     */
    private volatile static IxriZaImageLoader instance;

    private ILoader loader;

    /**
     * Passing the application context keeps the loader from holding a shorter-lived context.
     * GlideImageLoader.init does not read its size argument.
     */
    private IxriZaImageLoader(Context context) {
        GlideImageLoader glideImageLoader = new GlideImageLoader();
        loader = glideImageLoader;
        glideImageLoader.init(context.getApplicationContext(), glideImageLoader.getDiskCacheSize());
    }

    //单例
    public static IxriZaImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaImageLoader.class) {
                if (instance == null) {
                    instance = new IxriZaImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the loader for every later call on the shared instance and hands diskCacheSize to
     * the new loader's init.
     */
    public void setLoader(Context context, int diskCacheSize, ILoader iLoader) {
        loader = iLoader;
        loader.init(context.getApplicationContext(), diskCacheSize);
    }

    public void display(ImageLoaderOptions options) {
        loader.request(options);
    }

    /**
     * Uses the view's own context. A url ending in ".gif" turns this into a GIF load through
     * Builder.url.
     */
    public void display(String url, ImageView imageView) {
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(imageView.getContext())
            .url(url)
            .into(imageView)
            .build();
        loader.request(options);
    }

    /**
     * The cast to Object selects the rawUri overload, which prevents this call from resolving to
     * itself. Because url() is never called, the .gif detection does not apply, so the type comes
     * only from imageRequestType.
     */
    public Object downloadWithSync(@ImageRequestType int imageRequestType, Context context, String url, int width, int height) {
        return downloadWithSync(imageRequestType, context, (Object) url, width, height);
    }

    /**
     * Passes 0 × 0 dp as the size.
     */
    public Object downloadWithSync(@ImageRequestType int imageRequestType, Context context, Object rawUri) {
        return downloadWithSync(imageRequestType, context, rawUri, 0, 0);
    }

    /**
     * Maps the request type to an output flag. DRAWABLE and any unknown value set no flag, so
     * Glide is asked for a Drawable. The returned object is a Bitmap, GifDrawable, File or
     * Drawable to match, or null when the load fails.
     */
    public Object downloadWithSync(@ImageRequestType int imageRequestType, Context context, Object rawUri, int width, int height) {
        ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(context)
            .rawUri(rawUri)
            .size(width, height);
        switch (imageRequestType) {
            case IMAGE_REQUEST_TYPE_BITMAP:
                builder.asBitmap(null);
                break;
            case IMAGE_REQUEST_TYPE_GIF:
                builder.asGif();
                break;
            case IMAGE_REQUEST_TYPE_FILE:
                builder.asFile();
                break;
            default:
                break;
        }
        ImageLoaderOptions options = builder.build();
        return loader.requestWithSync(options);
    }

}
