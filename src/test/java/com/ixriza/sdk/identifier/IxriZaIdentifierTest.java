package com.ixriza.sdk.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IxriZaIdentifierTest {

    /**
     * OneMTSDK.prepare's job, over two app starts. First start: the callback fires once, on the
     * main thread, after the managers have made the ids (Play services are not there, so the sdid
     * and the device id come from the UUID); a registration after that fires at once. Second start
     * (stored ids): the sdid is read from the prefs and the callback again fires once.
     */
    @Test
    public void completionCallbackFiresOncePerRegistrationAlsoWhenCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(app);
        AtomicInteger first = register(identifier);
        awaitCallback(first);

        String sdId = identifier.getSdId();
        String uuid = UuidManager.getInstance(app).getUuid().toUpperCase();
        assertEquals(uuid, sdId);
        assertEquals("uuid", identifier.getSdidSource());
        assertEquals(sdId, app.getSharedPreferences("OMTSDID", 0).getString("SDID", null));
        assertEquals(uuid, identifier.getDeviceIdSync());
        assertEquals(uuid, identifier.getAuthId());
        assertTrue(TextUtils.isEmpty(identifier.getAdId()));

        AtomicInteger second = register(identifier);
        assertEquals(1, second.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.get());
        assertEquals(1, second.get());

        newProcess();
        identifier = IxriZaIdentifier.getInstance(app);
        assertEquals(sdId, identifier.getSdId());
        assertEquals("cache", identifier.getSdidSource());
        AtomicInteger third = register(identifier);
        awaitCallback(third);
        assertEquals(uuid, identifier.getDeviceId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, third.get());
    }

    /**
     * A fresh install, asked for its sdid off the main thread while the identifier's thread is
     * still busy with earlier work: the caller waits for the sdid to be made instead of getting none.
     */
    @Test
    public void sdIdSyncWaitsForTheRefreshStillQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        final CountDownLatch busy = new CountDownLatch(1);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        final IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(app);
        final AtomicReference<String> sdId = new AtomicReference<>();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                sdId.set(identifier.getSdIdSync());
            }
        });
        caller.start();
        caller.join(200);
        busy.countDown();
        caller.join(10000);
        assertEquals(UuidManager.getInstance(app).getUuid().toUpperCase(), sdId.get());
    }

    private static AtomicInteger register(IxriZaIdentifier identifier) {
        final AtomicInteger count = new AtomicInteger();
        final Thread mainThread = Thread.currentThread();
        identifier.setCompletionCallback(new IdCompletionCallback() {
            @Override
            public void onComplete() {
                assertEquals(mainThread, Thread.currentThread());
                count.incrementAndGet();
            }
        });
        return count;
    }

    /**
     * Lets the identifier's thread finish and the main looper run what it posted.
     */
    private static void awaitCallback(AtomicInteger count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (count.get() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, count.get());
    }

    /**
     * A new app process: the singletons are gone, the stored ids stay.
     */
    private static void newProcess() throws Exception {
        Class<?>[] singletons = {IxriZaIdentifier.class, SdIdManager.class, AndroidIdManager.class,
                IfIdManager.class, UuidManager.class, AdvertisingIdProvider.class};
        for (Class<?> singleton : singletons) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
