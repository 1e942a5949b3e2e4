package com.ixriza.sdk.component.pictureselector.util;

import com.ixriza.sdk.component.util.BitmapUtil;

public class PictureFileUtil {

    /**
     * The picture at path as JPEG bytes for upload: scaled down to about width x height at most
     * and compressed to fit maxSize KB where the quality allows (BitmapUtil.getBytes). Null when
     * the file is no picture that can be decoded.
     */
    public static byte[] getBytes(String path, int width, int height, int maxSize) {
        return BitmapUtil.getBytes(path, width, height, maxSize * 1024);
    }
}
