package com.ixriza.sdk.component.http.util;

/**
 * Checks of the HTTP component.
 */
public class Util {

    /**
     * @throws NullPointerException with message if obj is null
     */
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
