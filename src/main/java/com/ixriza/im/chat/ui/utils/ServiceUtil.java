package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * System services the chat pages use.
 */
public class ServiceUtil {
    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
