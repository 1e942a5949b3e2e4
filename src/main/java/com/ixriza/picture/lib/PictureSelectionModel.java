package com.ixriza.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.picture.lib.engine.ImageEngine;
import com.ixriza.picture.lib.listener.OnResultCallbackListener;
import com.ixriza.picture.lib.style.PictureParameterStyle;
import com.ixriza.picture.lib.util.PermissionRequester;

/**
 * One selection being set up, then shown by {@link #forResult(OnResultCallbackListener)}. Options of
 * the full selector that this screen does not offer (WeChat style, sounds, Android Q transform)
 * are taken and ignored.
 */
public class PictureSelectionModel {

    /** The selection the selector screen shows. */
    static PictureSelectionModel current;

    private final PictureSelectorEntry selector;
    final int chooseMode;
    ImageEngine imageEngine;
    PictureParameterStyle style = new PictureParameterStyle();
    int maxSelectNum = 9;
    int minSelectNum;
    int spanCount = 4;
    /** 1: one item; 2: several. */
    int selectionMode = 2;
    boolean returnEmpty;
    boolean compress;
    int compressQuality = 80;
    /** In KB: pictures up to this size are not compressed. */
    int minimumCompressSize = 100;
    boolean gif;
    boolean maxSelectEnabledMask;
    boolean camera;
    boolean crop;
    boolean previewImage;
    boolean previewVideo;
    OnResultCallbackListener listener;

    PictureSelectionModel(PictureSelectorEntry selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    /** The loader of the grid's pictures. */
    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    /** WeChat style: not offered. */
    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    /** Custom camera: not offered. */
    public PictureSelectionModel isUseCustomCamera(boolean customCamera) {
        return this;
    }

    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) {
        this.style = style;
        return this;
    }

    /** Videos chosen together with pictures: the screen lists what chooseMode says. */
    public PictureSelectionModel isWithVideoImage(boolean withVideoImage) {
        return this;
    }

    /** At most this many items. */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** At least this many items before the choice can be completed. */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    /** Minimum of videos: the screen counts pictures and videos alike (minSelectNum). */
    public PictureSelectionModel minVideoSelectNum(int minVideoSelectNum) {
        return this;
    }

    /** Cells a row. */
    public PictureSelectionModel imageSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    /** Whether the choice may be completed with nothing chosen. */
    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        this.returnEmpty = returnEmpty;
        return this;
    }

    /** Android Q transform: not offered. */
    public PictureSelectionModel isAndroidQTransform(boolean androidQTransform) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Whether a tapped picture opens its preview page (its check still chooses it). */
    public PictureSelectionModel isPreviewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    /** Whether a tapped video opens its preview page, playing it. */
    public PictureSelectionModel isPreviewVideo(boolean previewVideo) {
        this.previewVideo = previewVideo;
        return this;
    }

    /** Whether the grid starts with a camera cell, whose picture joins the grid chosen. */
    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /** Zoom animation: not offered. */
    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /** Whether each chosen picture is cropped (uCrop's crop screen) before it is returned. */
    public PictureSelectionModel isEnableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    /** Whether chosen pictures are compressed (ImageCompressor) before they are returned. */
    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Synchronous compression: the screen always compresses off the main thread. */
    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    /** Whether GIF pictures are listed. */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** Click sound: not offered. */
    public PictureSelectionModel isOpenClickSound(boolean clickSound) {
        return this;
    }

    /** JPEG quality of compressed pictures. */
    public PictureSelectionModel compressQuality(int quality) {
        compressQuality = quality;
        return this;
    }

    /** In KB: pictures up to this size are returned as they are. */
    public PictureSelectionModel minimumCompressSize(int size) {
        minimumCompressSize = size;
        return this;
    }

    /** Whether the cells that can't be chosen any more are dimmed once the maximum is chosen. */
    public PictureSelectionModel isMaxSelectEnabledMask(boolean mask) {
        maxSelectEnabledMask = mask;
        return this;
    }

    /**
     * Opens the selector screen; the outcome goes to the listener. Without the permission to
     * read the device's media it is asked for first (PermissionRequester), and the screen opens
     * once the host passes the grant on.
     */
    public void forResult(OnResultCallbackListener listener) {
        this.listener = listener;
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        if (PermissionRequester.isGranted(activity)) {
            open(activity);
        } else {
            PermissionRequester.request(activity, this);
        }
    }

    public int getChooseMode() {
        return chooseMode;
    }

    public void open(Activity activity) {
        current = this;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
    }
}
