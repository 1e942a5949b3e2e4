/*
 * Converts strings to and from AES-CBC ciphertext carried as Base64, with the caller supplying the
 * key and IV bytes, and undoes a simple per-byte shift. Every method returns an empty string for
 * null or empty input. The AES methods return the input unchanged when any cipher, key or Base64
 * step fails, so the return value alone does not show whether the conversion happened.
 */
package com.ixriza.sdk.core.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtil {

    /**
     * AES解密
     *
     * @param srcString 要解密的字符串
     * @param bKey      密钥
     * @param bVi       向量
     * @return 解密后的字符串，失败时返回原字符串
     */
    public static String aesDecrypt(String srcString, byte[] bKey, byte[] bVi) {
        if (TextUtils.isEmpty(srcString)) {
            return "";
        }
        try {

            //"算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The key length picks the AES variant (16, 24 or 32 bytes), and a CBC IV must be 16
            // bytes. Otherwise init throws and the source string is returned.
            SecretKeySpec keyspec = new SecretKeySpec(bKey, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(bVi);

            //初始化
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            //解密
            byte[] base64Result = Base64.decode(srcString, Base64.NO_WRAP);
            byte[] result = cipher.doFinal(base64Result);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return srcString;
        }
    }

    /**
     * AES加密
     *
     * @param srcString 要加密的字符串
     * @param bKey      秘钥
     * @param bVi       向量
     */
    public static String aesEncrypt(String srcString, byte[] bKey, byte[] bVi) {
        if (TextUtils.isEmpty(srcString)) {
            return "";
        }
        try {
            SecretKeySpec keyspec = new SecretKeySpec(bKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(bVi);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android;
            // aesDecrypt also decodes the plaintext as UTF-8.
            byte[] encrypted = cipher.doFinal(srcString.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return srcString;
        }
    }

    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        try {
            byte[] bytes = text.getBytes("UTF-8");
            // Subtracts one from every UTF-8 byte, so "b" (0x62) becomes "a" (0x61). For a
            // multi-byte character this shifts each byte separately, not the code point.
            for (int i = 0; i < bytes.length; i++) {
                --bytes[i];
            }
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
