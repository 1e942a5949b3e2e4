/*
 * Carries every setting for one image load. A Builder collects the source, size, placeholder and
 * error images, scale and shape codes, the wanted output type and its callbacks, and build()
 * copies them field by field into the private constructor, so the built object only has getters.
 * The loader reads the settings back through those getters. GlideImageLoader picks the output type
 * from the as* flags, the source from url, filePath, resId and rawUri in that order, and whether
 * to draw into a view from targetView. The four nested listener interfaces receive the result when
 * no view is given.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

public class ImageLoaderOptions {

    private Context context;        //android context

    /**
     * When null, the loader hands the result to the listener that matches the output type. When
     * set, it must be an ImageView, or GlideImageLoader drops the request without loading
     * anything.
     */
    private View targetView;        //用来显示图片的位置 一些方法可以不使用该字段的（即策略上不用view直接能请求数据）

    // resource fetch
    private Object rawUri;         //通用转换对象
    /**
     * Only one source is used per load: a non-empty url wins, then a non-empty filePath, then a
     * resId above zero, then a non-null rawUri.
     */
    private String url;             //输入网络地址
    private int resId;              //输入本地资源ID
    private String filePath;        //输入文件路径

    // resource params
    private int width;              //size
    /**
     * Width and height hold pixels already converted from dp by Builder.size. If either is not
     * positive, the loader applies no size override at all.
     */
    private int height;
    /**
     * A positive resource id takes precedence over the drawable. The error pair follows the same
     * rule, and both pairs are used only when loading into a view.
     */
    private int placeHolderResId;
    private Drawable placeHolderDrawable;
    private int errorResId;
    private Drawable errorDrawable;
    /**
     * GlideImageLoader maps 1 to center-crop, 2 to center-inside and 3 to fit-center. Any other
     * value applies no scale transformation.
     */
    private int scaleMode;          //裁剪方式
    /**
     * Set to 1 by asRoundRect and to 2 by asCircle. The default 0 means no shape.
     */
    private int shapeMode;          //圆形 圆角 等

    /**
     * Read only when shapeMode is 1. It is passed as-is to Glide's RoundedCorners, so it is in
     * pixels, not dp.
     */
    private int roundRectRadius;

    //target is Drawable
    private boolean asDrawable;
    /**
     * Several as* flags may be true at once. buildRequest picks the Glide type by asBitmap, then
     * asGif, then asFile, else Drawable. The view-less target is picked by asGif, then asBitmap,
     * then asFile, else Drawable.
     */
    private OnDrawableListener onDrawableListener;

    //target is gif
    private boolean asGif;
    private OnGifDrawableListener onGifDrawableListener;

    //target is Bitmap
    private boolean asBitmap;
    private OnBitmapListener onBitmapListener;

    //target is File
    private boolean asFile;
    private OnFileListener onFileListener;

    //load callbacks when loading into targetView
    private OnResourceInterceptListener onResourceInterceptListener;

    /**
     * Only build() calls this. Because values are copied, later calls on the same Builder do not
     * change an options object that is already built.
     */
    private ImageLoaderOptions(Builder builder) {
        this.context = builder.context;
        this.targetView = builder.targetView;
        this.rawUri = builder.rawUri;
        this.url = builder.url;
        this.resId = builder.resId;
        this.filePath = builder.filePath;
        this.width = builder.width;
        this.height = builder.height;
        this.placeHolderResId = builder.placeHolderResId;
        this.placeHolderDrawable = builder.placeHolderDrawable;
        this.errorResId = builder.errorResId;
        this.errorDrawable = builder.errorDrawable;
        this.scaleMode = builder.scaleMode;
        this.shapeMode = builder.shapeMode;
        this.roundRectRadius = builder.roundRectRadius;
        this.asDrawable = builder.asDrawable;
        this.onDrawableListener = builder.onDrawableListener;
        this.asGif = builder.asGif;
        this.onGifDrawableListener = builder.onGifDrawableListener;
        this.asBitmap = builder.asBitmap;
        this.onBitmapListener = builder.onBitmapListener;
        this.asFile = builder.asFile;
        this.onFileListener = builder.onFileListener;
        this.onResourceInterceptListener = builder.onResourceInterceptListener;
    }

    /**
     * Each setter returns the builder for chaining, and a repeated call overwrites the earlier
     * value. The as* flags are different: nothing here sets them back to false, so once true they
     * stay true.
     */
    public static final class Builder {

        private Context context;        //android context

        private View targetView;        //用来显示图片的位置 一些方法可以不使用该字段的（即策略上不用view直接能请求数据）

        // resource fetch
        private Object rawUri;         //通用转换对象
        private String url;             //输入网络地址
        private int resId;              //输入本地资源ID
        private String filePath;        //输入文件路径

        // resource params
        private int width;              //size
        private int height;
        private int placeHolderResId;
        private Drawable placeHolderDrawable;
        private int errorResId;
        private Drawable errorDrawable;
        private int scaleMode;          //裁剪方式
        private int shapeMode;          //圆形 圆角 等

        private int roundRectRadius;

        //target is Drawable
        private boolean asDrawable;
        private OnDrawableListener onDrawableListener;

        //target is gif
        private boolean asGif;
        private OnGifDrawableListener onGifDrawableListener;

        //target is Bitmap
        private boolean asBitmap;
        private OnBitmapListener onBitmapListener;

        //target is File
        private boolean asFile;
        private OnFileListener onFileListener;

        //load callbacks when loading into targetView
        private OnResourceInterceptListener onResourceInterceptListener;

        private boolean isSync = false;

        /**
         * The context must be given first because size() needs it for dp2px. It is also the
         * context that Glide.with is called on.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Arguments are in dp and are stored as pixels through DisplayUtils.dp2px.
         */
        public Builder size(int width, int height) {
            this.width = DisplayUtils.dp2px(context, width);
            this.height = DisplayUtils.dp2px(context, height);
            return this;
        }

        /**
         * The raw code is stored without validation. See the scaleMode field for the values the
         * loader understands.
         */
        public Builder scaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        public Builder placeHolder(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder placeHolder(Drawable placeHolderDrawable) {
            this.placeHolderDrawable = placeHolderDrawable;
            return this;
        }

        public Builder error(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder error(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        public Builder rawUri(Object rawUri) {
            this.rawUri = rawUri;
            return this;
        }

        /**
         * A null url throws NullPointerException from endsWith. The .gif check is case-sensitive,
         * so "a.GIF" leaves asGif unchanged.
         */
        public Builder url(String url) {
            this.url = url;

            if (this.url.endsWith(".gif")) {
                this.asGif = true;
            }

            return this;
        }

        public Builder res(int resId) {
            this.resId = resId;
            return this;
        }

        /**
         * Same rules as url: a null path throws, and only a lowercase ".gif" suffix switches the
         * load to GIF.
         */
        public Builder file(String filePath) {
            this.filePath = filePath;

            if (this.filePath.endsWith(".gif")) {
                this.asGif = true;
            }

            return this;
        }

        public Builder into(View view) {
            this.targetView = view;
            return this;
        }

        public Builder asBitmap() {

            this.asBitmap = true;
            return this;
        }

        /**
         * A null listener still switches the output to Bitmap. downloadWithSync relies on this and
         * reads the bitmap from requestWithSync's return value instead of a callback.
         */
        public Builder asBitmap(OnBitmapListener listener) {
            this.asBitmap = true;
            this.onBitmapListener = listener;
            return this;
        }

        public Builder asDrawable() {
            this.asDrawable = true;
            return this;
        }

        public Builder asDrawable(OnDrawableListener listener) {
            this.asDrawable = true;
            this.onDrawableListener = listener;
            return this;
        }

        public Builder asGif() {
            this.asGif = true;
            return this;
        }

        public Builder asGif(OnGifDrawableListener listener) {
            this.asGif = true;
            this.onGifDrawableListener = listener;
            return this;
        }

        public Builder asFile() {
            this.asFile = true;
            return this;
        }

        public Builder asFile(OnFileListener listener) {
            this.asFile = true;
            this.onFileListener = listener;
            return this;
        }

        /**
         * Overrides an earlier asRoundRect, since both write shapeMode. The radius set there is
         * kept but no longer read.
         */
        public Builder asCircle() {
            this.shapeMode = 2; // circle
            return this;
        }

        /**
         * The radius is not converted from dp, unlike size(). It reaches RoundedCorners in pixels.
         */
        public Builder asRoundRect(int radius) {
            this.roundRectRadius = radius;
            this.shapeMode = 1; // rounded rectangle
            return this;
        }

        /**
         * Only used when loading into a view. Glide's RequestListener calls it before the
         * ImageView receives the image or the error drawable.
         */
        public Builder listener(OnResourceInterceptListener listener) {
            this.onResourceInterceptListener = listener;
            return this;
        }

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }

    }

    public Context getContext() {
        return context;
    }

    public View getTargetView() {
        return targetView;
    }

    public Object getRawUri() {
        return rawUri;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public Drawable getPlaceHolderDrawable() {
        return placeHolderDrawable;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public int getRoundRectRadius() {
        return roundRectRadius;
    }

    public boolean isAsDrawable() {
        return asDrawable;
    }

    public OnDrawableListener getOnDrawableListener() {
        return onDrawableListener;
    }

    public boolean isAsGif() {
        return asGif;
    }

    public OnGifDrawableListener getOnGifDrawableListener() {
        return onGifDrawableListener;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public OnBitmapListener getOnBitmapListener() {
        return onBitmapListener;
    }

    public boolean isAsFile() {
        return asFile;
    }

    public OnFileListener getOnFileListener() {
        return onFileListener;
    }

    public OnResourceInterceptListener getOnResourceInterceptListener() {
        return onResourceInterceptListener;
    }

    /**
     * The four listener interfaces serve view-less loads. onFailed carries no cause, and a
     * listener that is not set means the result is not reported.
     */
    public interface OnDrawableListener {
        void onSuccess(Drawable drawable);

        void onFailed();
    }

    public interface OnGifDrawableListener {
        void onSuccess(GifDrawable gifDrawable);

        void onFailed();
    }

    public interface OnBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFailed();
    }

    public interface OnFileListener {
        void onSuccess(File file);

        void onFailed();
    }
}
