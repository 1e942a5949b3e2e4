package com.ixriza.sdk.component.threadmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IxriZaThreadMonitorTest {

    /**
     * A new process: the manifest's Application already started the monitor in this sandbox, and a
     * second init would only replace the callback, so its timer is stopped and forgotten first.
     */
    private static void resetMonitor() throws Exception {
        Field timer = IxriZaThreadMonitor.class.getDeclaredField("timer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
            timer.set(null, null);
        }
        Field overLimit = IxriZaThreadMonitor.class.getDeclaredField("overLimit");
        overLimit.setAccessible(true);
        overLimit.set(null, false);
    }

    @Test
    public void reportsWhenTheLiveThreadCountPassesTheLimit() throws Exception {
        resetMonitor();
        long limit = new File("/proc/self/task").list().length + 10;
        IxriZaThreadMonitor.threadsLimit = limit;
        CountDownLatch release = new CountDownLatch(1);
        List<Thread> parked = new ArrayList<>();
        final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
        try {
            for (int i = 0; i < 20; i++) {
                Thread thread = new Thread(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }, "parked-" + i);
                thread.start();
                parked.add(thread);
            }

            IxriZaThreadMonitor.init(new ThreadMonitorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    reports.add(Collections.singletonMap("error", String.valueOf(throwable)));
                }

                @Override
                public void onLimitTriggered(Map<String, String> infoMap) {
                    reports.add(infoMap);
                }
            });

            Map<String, String> info = reports.poll(5, TimeUnit.SECONDS);
            assertNotNull(info);
            assertEquals(info.toString(), String.valueOf(limit), info.get("limit"));
            assertTrue(info.toString(), Long.parseLong(info.get("count")) > limit);
            assertTrue(info.toString(), info.get("topThreads").contains("parked-#:20"));
        } finally {
            release.countDown();
            for (Thread thread : parked) {
                thread.join(5000);
            }
        }
    }
}
