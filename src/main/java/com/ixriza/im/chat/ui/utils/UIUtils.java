package com.ixriza.im.chat.ui.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Small helpers of the chat pages: the main thread, sizes and strings of the application.
 */
public class UIUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs task on the main thread: at once when called there, otherwise posted.
     */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    public static int dip2Px(int dip) {
        float density = IxriZaCore.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static String getPackageName() {
        return IxriZaCore.getApplicationContext().getPackageName();
    }

    public static String getString(int id) {
        return IxriZaCore.getApplicationContext().getResources().getString(id);
    }
}
