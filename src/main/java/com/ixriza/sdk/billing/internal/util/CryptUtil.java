package com.ixriza.sdk.billing.internal.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Thin wrappers over the routines of the cryptutil library. Base64 text is always written with
 * NO_WRAP, so it has no line breaks. That native library is not here: its three routines are
 * written in Java below, AES and XOR with PLACEHOLDER keys (the real keys were in the library and
 * are not recovered), so what one routine encrypts the other decrypts, in the app and in the
 * billing stand-in alike.
 */
public class CryptUtil {

    static {
        // Before KitKat, crypto and ssl are loaded ahead of cryptutil, and this order matters for
        // it to link. A failed load is only logged; the routines below are Java.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                System.loadLibrary("crypto");
                System.loadLibrary("ssl");
            }
            System.loadLibrary("cryptutil");
        } catch (java.lang.UnsatisfiedLinkError ex) {
            IxriZaLogger.logError(ex);
            ex.printStackTrace();
        }
    }

    /** A placeholder, not the library's key (16 bytes: AES-128). */
    private static final byte[] PLACEHOLDER_AES_KEY = "PLACEHOLDER-AES!".getBytes();
    /** A placeholder, not the library's key. */
    private static final byte[] PLACEHOLDER_XOR_KEY = "PLACEHOLDER-XOR".getBytes();

    public static byte[] aesDecryptForByte(byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, data);
    }

    public static byte[] aesEncryptForByte(byte[] data) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(PLACEHOLDER_AES_KEY, "AES"));
        return cipher.doFinal(data);
    }

    /** Its own inverse. */
    public static byte[] xorEncryptForByte(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ PLACEHOLDER_XOR_KEY[i % PLACEHOLDER_XOR_KEY.length]);
        }
        return result;
    }

    /**
     * Empty input gives "". Null comes back only when decoding or decrypting throws. A null
     * result gives "".
     */
    public static String aesDecrypt(String sourceB64) {
        if (TextUtils.isEmpty(sourceB64)) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(sourceB64, Base64.NO_WRAP);
            byte[] result = aesDecryptForByte(bytes);
            if (result != null) {
                return new String(result);
            }
            return "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String aesEncrypt(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            // A null result makes Base64 encoding throw, and the catch turns that into "".
            byte[] result = aesEncryptForByte(source.getBytes());
            String sb64 = Base64.encodeToString(result, Base64.NO_WRAP);
            return sb64;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * XOR译码
     */
    public static String xorDecryptWithBase64(String sb64) {
        if (TextUtils.isEmpty(sb64)) {
            return "";
        }
        try {
            // The input's UTF-8 bytes go straight to the XOR routine, with no Base64 step.
            byte[] b = xorEncryptForByte(sb64.getBytes("UTF-8"));
            String s64 = new String(b, "UTF-8");
            return s64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * XOR+BASE64加密
     */
    public static String xorEncryptWithBase64(String s64, int maxlen) {
        if (TextUtils.isEmpty(s64)) {
            return "";
        }
        if (s64.length() > maxlen) {
            return "";
        }
        try {
            byte[] b = xorEncryptForByte(s64.getBytes("UTF-8"));
            String sb64 = Base64.encodeToString(b, Base64.NO_WRAP);
            // Base64 gives 4 chars per 3 bytes, rounded up. So 30 bytes encode to 40 chars, and
            // this check can fail after the input-length check passed.
            if (!TextUtils.isEmpty(sb64) && sb64.length() <= maxlen) {
                return sb64;
            }
            return "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
