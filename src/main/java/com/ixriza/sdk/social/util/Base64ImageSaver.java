package com.ixriza.sdk.social.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves base64 picture data from a page, given bare or as a data URL
 * ("data:image/png;base64,...").
 */
public class Base64ImageSaver {

    /**
     * Into dir/name.<type>. Null when the data is not base64.
     */
    public static File saveToFile(String base64, String dir, String name) throws IOException {
        byte[] bytes = decode(base64);
        if (bytes == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name + "." + extension(base64));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Into the shared Pictures collection (Android Q and later). Null when the data is not base64
     * or the store refuses it.
     */
    public static Uri saveToMediaStore(Context context, String base64, String name) throws IOException {
        byte[] bytes = decode(base64);
        if (bytes == null) {
            return null;
        }
        String extension = extension(base64);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + "." + extension);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ("jpg".equals(extension) ? "jpeg" : extension));
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "IxriZa");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                return null;
            }
            out.write(bytes);
        }
        return uri;
    }

    private static byte[] decode(String base64) {
        int comma = base64.indexOf(',');
        String data = base64.startsWith("data:") && comma > 0 ? base64.substring(comma + 1) : base64;
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * From the data URL's type; "png" for bare data.
     */
    private static String extension(String base64) {
        if (base64.startsWith("data:image/")) {
            int end = base64.indexOf(';');
            if (end > "data:image/".length()) {
                String type = base64.substring("data:image/".length(), end);
                return "jpeg".equals(type) ? "jpg" : type;
            }
        }
        return "png";
    }
}
