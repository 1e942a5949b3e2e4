package com.ixriza.sdk.billing.internal.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.component.logger.IxriZaLogger;

/**
 * Thin wrappers over native routines in the cryptutil library. Base64 text is always written with
 * NO_WRAP, so it has no line breaks.
 */
public class CryptUtil {

    static {
        // Before KitKat, crypto and ssl are loaded ahead of cryptutil, and this order matters for
        // it to link. A failed load is only logged, and the native methods then throw
        // UnsatisfiedLinkError when called.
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

    public static native byte[] aesDecryptForByte(byte[] data);

    public static native byte[] aesEncryptForByte(byte[] data);

    public static native byte[] xorEncryptForByte(byte[] data);

    /**
     * Empty input gives "". Null comes back only when decoding or the native call throws. A null
     * native result gives "".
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
            // A null native result makes Base64 encoding throw, and the catch turns that into "".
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
            // The input's UTF-8 bytes go straight to the native XOR routine, with no Base64 step.
            // Only Exception is caught, so an UnsatisfiedLinkError reaches the caller.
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
