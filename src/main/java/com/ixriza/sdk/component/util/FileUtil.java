package com.ixriza.sdk.component.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Whether a file or folder is at that path; false for a null or empty path.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Closes a stream or Cursor, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Whatever can't be deleted is left.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
