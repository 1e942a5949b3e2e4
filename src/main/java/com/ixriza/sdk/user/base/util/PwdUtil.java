/*
 * Hashes an SDK password. encryptSDKPwd places the raw password between two string resources read
 * through IxriZaCore's application context, takes the MD5 hex of that, then takes the MD5 hex of
 * the resulting 32-character string.
 */
package com.ixriza.sdk.user.base.util;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.R;

import java.security.MessageDigest;

public class PwdUtil {

    private static String md5Hex(String message) {
        char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] b = message.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b);
            byte[] digest = md.digest();
            char[] chars = new char[digest.length * 2];
            int index = 0;
            for (byte b2 : digest) {
                int index2 = index + 1;
                // High nibble first, masked after the shift so that sign extension of a negative
                // byte does not matter. For example, 0xA7 (-89) gives 'a' then '7'.
                chars[index] = HEX_CHARS[(b2 >>> 4) & 15];
                index = index2 + 1;
                chars[index2] = HEX_CHARS[b2 & 15];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptSDKPwd(String pwd) {
        return md5Hex(md5Hex(IxriZaCore.getApplicationContext().getString(R.string.en_word_one) + pwd + IxriZaCore.getApplicationContext().getString(R.string.en_word_two)));
    }
}
