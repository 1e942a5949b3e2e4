package com.ixriza.sdk.core.util;

import android.content.Context;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small key-value store of strings, one file per key in the app's cache folder; pages keep
 * their local storage here.
 */
public class OmtSimpleCache {

    private static final String DIR_NAME = "OmtSimpleCache";
    private static volatile OmtSimpleCache instance;

    private final File dir;

    private OmtSimpleCache(File dir) {
        this.dir = dir;
    }

    public static OmtSimpleCache get(Context context) {
        if (instance == null) {
            synchronized (OmtSimpleCache.class) {
                if (instance == null) {
                    File dir = new File(context.getCacheDir(), DIR_NAME);
                    dir.mkdirs();
                    instance = new OmtSimpleCache(dir);
                }
            }
        }
        return instance;
    }

    public synchronized void put(String key, String value) throws IOException {
        OutputStream out = new FileOutputStream(file(key));
        try {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * The value kept for key, or null if there is none.
     */
    public synchronized String getAsString(String key) throws IOException {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        return new File(dir, EncryptUtil.md5(key));
    }
}
