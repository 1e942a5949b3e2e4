package com.ixriza.sdk.component.threadmonitor;

import java.util.Map;

/**
 * Hears from IxriZaThreadMonitor. Called on the monitor's timer thread.
 */
public interface ThreadMonitorCallback {

    void onError(Throwable throwable);

    /**
     * The process's live thread count passed the limit. infoMap holds "count", "limit" and
     * "topThreads" (the most common thread names, digits shown as #, with how many of each).
     */
    void onLimitTriggered(Map<String, String> infoMap);
}
