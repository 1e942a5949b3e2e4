/*
 * Variant that builds the id from the advertising id or a UUID. refresh does the lookup on the
 * shared executor, and getId makes background callers wait for it. refreshLatch signals
 * completion, and the fair read/write lock orders the writes against the read.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class SdIdManager extends BaseIdentifier {

    private volatile static SdIdManager instance;
    /**
     * The write lock is held for the whole refresh; the read lock guards the read in getId after
     * waiting.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * Released when the most recently submitted refresh has finished.
     */
    private static volatile CountDownLatch refreshLatch;

    private SdIdManager(Context context) {
        super(context);
    }

    static BaseIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (SdIdManager.class) {
                if (instance == null) {
                    instance = new SdIdManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    void refresh() {
        // The latch is published before the task is queued, so a getId call that starts after
        // refresh returns always finds it.
        final CountDownLatch latch = new CountDownLatch(1);
        refreshLatch = latch;
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                lock.writeLock().lock();
                try {
                    // The advertising id is preferred; when it is empty the UUID is used, and
                    // idSource records which one was chosen.
                    String aId = AdvertisingIdProvider.getInstance(appContext).getAdvertisingId();
                    if (!TextUtils.isEmpty(aId)) {
                        sdId = aId.toUpperCase();
                        idSource = ADID_SOURCE;
                    } else {
                        sdId = UuidManager.getInstance(appContext).getUuid().toUpperCase();
                        idSource = UUID_SOURCE;
                    }
                    persistId();
                } finally {
                    lock.writeLock().unlock();
                    // Counted down in finally, so waiters are released even when the lookup
                    // throws; sdId may then still be empty.
                    latch.countDown();
                }
            }
        });
    }

    @Override
    String getId() {
        if (TextUtils.isEmpty(sdId)) {
            // The main-thread check applies only while no id exists yet.
            if (DeviceInfo.isMainThread()) {
                throw new RuntimeException("不能在主线程中调用getSdId方法来获取sdid !!!");
            }
            // Waits for a queued or running refresh to finish, then returns whatever sdId
            // holds.
            CountDownLatch latch = refreshLatch;
            // When no refresh has been submitted, the current sdId is returned without waiting.
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and then returns whatever sdId holds, which may
                    // be empty.
                    Thread.currentThread().interrupt();
                }
            }
            lock.readLock().lock();
            try {
                return sdId;
            } finally {
                lock.readLock().unlock();
            }
        } else {
            // Lock-free fast path once an id exists; the volatile field makes the value written by
            // the refresh thread visible.
            return sdId;
        }
    }
}
