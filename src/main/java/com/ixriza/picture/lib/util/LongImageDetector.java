package com.ixriza.picture.lib.util;

public final class LongImageDetector {

    private LongImageDetector() {
    }

    /** A picture more than three times as high as wide. */
    public static boolean isLongImage(int width, int height) {
        return width > 0 && height > width * 3;
    }
}
