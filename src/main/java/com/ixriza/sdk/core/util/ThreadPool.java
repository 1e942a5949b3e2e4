package com.ixriza.sdk.core.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors and threads whose threads carry a name, so they can be told apart in traces.
 */
public class ThreadPool {

    /**
     * Grows as needed, so a task that runs for good (such as a wait loop) never holds up the others.
     */
    private static volatile ExecutorService ioExecutor;

    public static Executor ioScheduler() {
        if (ioExecutor == null) {
            synchronized (ThreadPool.class) {
                if (ioExecutor == null) {
                    ioExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("ixriza-io"));
                }
            }
        }
        return ioExecutor;
    }

    /**
     * Runs its tasks one at a time, in order.
     */
    public static Executor newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return Executors.newFixedThreadPool(threads, new NamedThreadFactory(name));
    }

    /**
     * A ThreadPoolExecutor with the given sizes and queue; a null handler rejects with
     * RejectedExecutionException.
     */
    public static ExecutorService newCustomExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                    TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                                    String name, RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(name), handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler);
    }

    /**
     * A new, not yet started thread.
     */
    public static Thread newNamedThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, name + "-" + count.getAndIncrement());
        }
    }
}
