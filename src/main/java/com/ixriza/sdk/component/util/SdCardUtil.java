package com.ixriza.sdk.component.util;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps small values as files on the shared external storage, so they outlive a reinstall: the
 * value of key k in folder d is the file &lt;external storage&gt;/d/k ("" for d is the storage
 * root). An Encryptor, when one is given, turns the value into the file's text and back; with
 * null the text is stored as it is.
 * <p>
 * The plain methods go straight to the files and suit callers that check the storage permission
 * themselves. The "WithCheck" methods first check that the storage is mounted and that the app
 * may read (or write) there, and otherwise do nothing and read "". No method throws: a failed
 * read gives "", a failed write is only logged.
 */
public class SdCardUtil {

    /**
     * Turns a value into the text of its file and back.
     */
    public interface Encryptor {
        String encrypt(String value) throws GeneralSecurityException;

        String decrypt(String text) throws GeneralSecurityException;
    }

    /**
     * AES with the SDK's fixed key; the file holds the Base64 of the cipher text.
     */
    public static class DefaultEncryptor implements Encryptor {
        private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
        private static final byte[] KEY = "c7Rq2LxP9vWm4TzK".getBytes(StandardCharsets.UTF_8);

        @Override
        public String encrypt(String value) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }

        @Override
        public String decrypt(String text) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        }
    }

    public static void saveToSd(String dir, String key, String value, Encryptor encryptor) {
        File folder = getFolder(dir);
        try {
            String text = encryptor == null ? value : encryptor.encrypt(value);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                LogUtil.e("SdCardUtil: cannot create " + folder);
                return;
            }
            OutputStream out = new FileOutputStream(new File(folder, key));
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                FileUtil.closeQuietly(out);
            }
        } catch (Exception e) {
            LogUtil.e("SdCardUtil: save " + key + " failed: " + e);
        }
    }

    /**
     * @return the value, or "" when there is no such file or it can't be read or decrypted
     */
    public static String readFromSd(String dir, String key, Encryptor encryptor) {
        File file = new File(getFolder(dir), key);
        if (!file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                FileUtil.closeQuietly(in);
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            return encryptor == null ? text : encryptor.decrypt(text);
        } catch (Exception e) {
            LogUtil.e("SdCardUtil: read " + key + " failed: " + e);
            return "";
        }
    }

    public static void deleteFromSd(String dir, String key) {
        File file = new File(getFolder(dir), key);
        if (file.exists() && !file.delete()) {
            LogUtil.e("SdCardUtil: cannot delete " + file);
        }
    }

    /**
     * The keys stored in the folder: the names of its files. Empty when the folder isn't there.
     */
    public static Set<String> getAllFileNamesFromSd(String dir) {
        Set<String> names = new HashSet<>();
        File[] files = getFolder(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Like saveToSd, but only when the external storage is mounted and writable for the app.
     */
    public static void saveToSdWithCheck(String dir, String key, String value, Encryptor encryptor) {
        File root = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && root.canWrite()) {
            saveToSd(dir, key, value, encryptor);
        }
    }

    /**
     * Like readFromSd, but reads "" unless the external storage is mounted and readable for the
     * app.
     */
    public static String readFromSdWithCheck(String dir, String key, Encryptor encryptor) {
        String state = Environment.getExternalStorageState();
        File root = Environment.getExternalStorageDirectory();
        if ((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                && root.canRead()) {
            return readFromSd(dir, key, encryptor);
        }
        return "";
    }

    private static File getFolder(String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir);
    }
}
