package com.ixriza.sdk.component.threadmonitor;

import com.ixriza.sdk.threadmonitor.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the process's live thread count on a background timer and reports, through the
 * callback, each time it goes above the thread limit.
 */
public class IxriZaThreadMonitor {

    private static final long PERIOD_MILLIS = 60 * 1000L;
    private static final int TOP_NAMES = 5;

    /**
     * The thread limit; -1 until it is known. Reading it starts a process, so it is read once, on
     * the timer thread.
     */
    static volatile long threadsLimit = -1;

    private static volatile ThreadMonitorCallback callback;
    private static Timer timer;
    /** True while the count stays above the limit, so one crossing is reported once. */
    private static boolean overLimit;

    /**
     * Checks at once and then every minute. A second call only replaces the callback.
     */
    public static synchronized void init(ThreadMonitorCallback threadMonitorCallback) {
        callback = threadMonitorCallback;
        if (timer == null) {
            timer = new Timer("IxriZaThreadMonitor", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    check();
                }
            }, 0, PERIOD_MILLIS);
        }
    }

    private static void check() {
        try {
            if (threadsLimit == -1) {
                threadsLimit = Util.getThreadsLimit();
            }
            long limit = threadsLimit;
            // Each live thread of the process has one entry here, native threads included.
            int count = new File("/proc/self/task").list().length;
            if (limit == -1 || count <= limit) {
                overLimit = false;
                return;
            }
            if (overLimit) {
                return;
            }
            overLimit = true;
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("count", String.valueOf(count));
            infoMap.put("limit", String.valueOf(limit));
            infoMap.put("topThreads", topThreadNames());
            callback.onLimitTriggered(infoMap);
        } catch (Throwable throwable) {
            callback.onError(throwable);
        }
    }

    /**
     * The most common Java thread names, digits folded to # so that pool threads group together,
     * e.g. "pool-#-thread-#:40, OkHttp ConnectionPool:1".
     */
    private static String topThreadNames() {
        Map<String, Integer> counts = new HashMap<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName().replaceAll("\\d+", "#");
            Integer n = counts.get(name);
            counts.put(name, n == null ? 1 : n + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < entries.size() && i < TOP_NAMES; i++) {
            if (i > 0) {
                names.append(", ");
            }
            names.append(entries.get(i).getKey()).append(':').append(entries.get(i).getValue());
        }
        return names.toString();
    }
}
