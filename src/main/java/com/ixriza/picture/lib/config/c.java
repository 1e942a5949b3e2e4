package com.ixriza.picture.lib.config;

/**
 * MediaTypeConfig under its short names.
 */
public final class c {

    private c() {
    }

    /** The default kind: pictures. */
    public static int g() {
        return MediaTypeConfig.ofImage();
    }

    public static int d() {
        return MediaTypeConfig.ofAudio();
    }

    /** Whether the MIME type is a video's. */
    public static boolean c(String mimeType) {
        return MediaTypeConfig.isHasVideo(mimeType);
    }
}
