/*
 * Holds one process-wide thread pool for background identifier work, with threads named by a
 * running counter.
 */
package com.ixriza.sdk.identifier;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ExecutorHolder {

    /**
     * With a core size of 0 and an unbounded queue, ThreadPoolExecutor starts one worker only when
     * none exists, so tasks run one after another on a single thread; that thread exits after 30
     * idle seconds.
     */
    private final static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0,
            Math.max(Runtime.getRuntime().availableProcessors(), 4), 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable);
            // The counter starts at 1, so the first thread is named "IxriZaIdentifier-thread-1".
            thread.setName("IxriZaIdentifier-thread-" + threadCounter.getAndIncrement());
            return thread;
        }
    });

    static ThreadPoolExecutor getExecutor() {
        return EXECUTOR;
    }
}
