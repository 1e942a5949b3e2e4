package com.ixriza.sdk.component.http.util;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络线程池的Scheduler设置
 *
 */
class HttpRxSchedulerHelper {

    /**
     * volatile is required for the double-checked locking below, so other threads never see a
     * partly built scheduler.
     */
    private static volatile Scheduler networkScheduler;
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    /**
     * 用作网络请求和网络请求的处理Scheduler
     */
    public static Scheduler networkScheduler() {
        if (networkScheduler == null) {
            synchronized (HttpRxSchedulerHelper.class) {
                if (networkScheduler == null) {
                    // The core size equals the CPU core count, with at most 100 threads, and extra
                    // threads idle for 10 s are ended. SynchronousQueue holds no tasks, so once
                    // 100 threads are busy, CallerRunsPolicy runs new tasks on the submitting thread.
                    networkScheduler = Schedulers.from(new ThreadPoolExecutor(
                            CpuUtil.getNumberOfCPUCores(),
                            100, 10, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new DefaultFactory(),
                            new ThreadPoolExecutor.CallerRunsPolicy()));
                }
            }
        }
        return networkScheduler;
    }

    private static class DefaultFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;

        //线程名前缀
        private final String namePrefix;

        public DefaultFactory() {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();

            // poolNumber is static, so each factory gets a distinct prefix, giving names like
            // "IxrizaSdkHttpPool-1-thread-3".
            namePrefix = "IxrizaSdkHttpPool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(group, r, namePrefix + threadNumber.getAndIncrement());
        }
    }
}
