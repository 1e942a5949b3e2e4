package com.ixriza.sdk.entry.util;

import android.app.Application;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide handler of uncaught exceptions: logs the crash through IxriZaLogger, then hands it
 * on to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static void init(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A failure while logging must not keep the crash from the previous handler.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("thread", thread.getName());
            IxriZaLogger.logFatal(throwable, params, "crash", throwable.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
