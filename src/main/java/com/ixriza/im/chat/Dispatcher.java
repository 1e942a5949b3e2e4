/*
 * Runs work off the Android main thread. executed passes a runnable posted from the main thread to
 * a lazily created pool of four threads, and runs a runnable from any other thread inline on the
 * caller. The shared instance comes from getInstance; the constructor can instead inject a pool.
 */
package com.ixriza.im.chat;

import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Dispatcher {
    @Nullable
    private ExecutorService executorService;

    public static Dispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final Dispatcher INSTANCE = new Dispatcher();
    }

    public Dispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public Dispatcher() {
    }

    /**
     * Every thread made by this factory gets the same name and the same daemon flag.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    public synchronized void executed(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executorService().execute(runnable);
        } else
            runnable.run();
    }

    public synchronized ExecutorService executorService() {
        // Because the method is synchronized, the pool is created at most once per instance, on
        // first use.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(4);
        }

        return executorService;
    }
}
