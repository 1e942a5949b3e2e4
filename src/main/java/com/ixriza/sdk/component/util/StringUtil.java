package com.ixriza.sdk.component.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * String checks for the account forms, and the placeholder fill of string resources.
 */
public class StringUtil {

    /**
     * The placeholder a string resource carries where documentReplace puts its value, the same
     * token the chat strings use, e.g. "A code was sent to ${1}".
     */
    private static final String PLACEHOLDER = "${1}";

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An email verification code: 4 to 8 digits.
     */
    public static boolean isEmailVCodeValid(String code) {
        return code != null && code.matches("\\d{4,8}");
    }

    /**
     * A password of 6 to 20 characters (the form's "out of range" rule).
     */
    public static boolean isPasswordValid(String password) {
        return password != null
                && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * Fills a string resource: every "${1}" in the template becomes the value (a null value
     * becomes ""). A template without the token comes back unchanged.
     */
    public static String documentReplace(String template, String value) {
        if (template == null) {
            return null;
        }
        return template.replace(PLACEHOLDER, value == null ? "" : value);
    }
}
