/*
 * Provides a logging hook whose log method discards every message.
 */
package com.ixriza.sdk.component.preload;

public class SonicLogger {

    static void log(String tag, String msg) {
    }

}
