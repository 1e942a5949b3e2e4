package com.ixriza.picture.lib.config;

import android.text.TextUtils;

/**
 * The kinds of media the selector lists (chooseMode).
 */
public final class MediaTypeConfig {

    private static final int TYPE_ALL = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;

    private MediaTypeConfig() {
    }

    /** Pictures and videos. */
    public static int ofAll() {
        return TYPE_ALL;
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    public static int ofAudio() {
        return TYPE_AUDIO;
    }

    public static boolean isHasVideo(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video");
    }
}
