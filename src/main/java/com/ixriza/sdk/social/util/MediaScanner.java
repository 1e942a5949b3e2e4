package com.ixriza.sdk.social.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Makes a saved picture show in the gallery.
 */
public class MediaScanner {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
