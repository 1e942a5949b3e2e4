package com.ixriza.sdk.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device ids of the SDK:
 * - sdid (also sent as original id): from SdIdManager (advertising id, else UUID) or, in the China
 *   version, AndroidIdManager (Android id, else UUID), kept in prefs and on the SD card;
 * - device id (also the auth id of a device with no session): from IfIdManager (advertising id or
 *   Android id, else UUID);
 * - advertising id: from Google Play services, "" where they are not there.
 * The ids are looked up once on ExecutorHolder's thread, starting with the first getInstance. The
 * plain getters return what is known and never block; the *Sync getters look the id up if it is
 * not known yet, which must not happen on the main thread.
 */
public class IxriZaIdentifier {

    /**
     * Read by BaseIdentifier and IfIdManager when they are first built: the China version takes the
     * Android id where the others take the advertising id.
     */
    static boolean useAndroidId = false;

    private volatile static IxriZaIdentifier instance;

    private final Context appContext;
    private final BaseIdentifier sdIdentifier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String adId;

    // Guarded by this: whether the lookup is done, and who waits for it.
    private boolean completed;
    private final List<IdCompletionCallback> waitingCallbacks = new ArrayList<>();

    private IxriZaIdentifier(Context context) {
        this.appContext = context.getApplicationContext();
        // Builds SdIdManager (or AndroidIdManager), which queues its refresh on the executor when
        // no sdid is stored; the lookup below is queued behind it.
        this.sdIdentifier = BaseIdentifier.create(appContext);
        loadIds();
    }

    public static IxriZaIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaIdentifier.class) {
                if (instance == null) {
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否为中国版本. Takes effect for the managers built after it, so it is called before
     * the first getInstance.
     */
    public static void setChinaVersion(boolean isChinaVersion) {
        useAndroidId = isChinaVersion;
    }

    /**
     * Calls callback.onComplete() once the ids are known: on the main thread when the lookup
     * ends, or at once on the caller's thread when it has already ended. Each registration is
     * called exactly once.
     */
    public void setCompletionCallback(IdCompletionCallback callback) {
        synchronized (this) {
            if (!completed) {
                waitingCallbacks.add(callback);
                return;
            }
        }
        callback.onComplete();
    }

    private void loadIds() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sdIdentifier.getId();
                    IfIdManager.getInstance(appContext).getIfId();
                    getAdIdSync();
                } catch (Exception e) {
                    // The callbacks are still called: the ids that could not be had stay empty.
                    e.printStackTrace();
                }
                final List<IdCompletionCallback> callbacks;
                synchronized (IxriZaIdentifier.this) {
                    completed = true;
                    callbacks = new ArrayList<>(waitingCallbacks);
                    waitingCallbacks.clear();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IdCompletionCallback callback : callbacks) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * The known sdid, or null while it is still being made.
     */
    public String getSdId() {
        return sdIdentifier.getSdId();
    }

    /**
     * Waits for the sdid while it is being made; throws on the main thread then.
     */
    public String getSdIdSync() {
        return sdIdentifier.getId();
    }

    /**
     * Where the sdid came from: "cache", "sd", "adid", "uuid" (or "androidid" in the China
     * version).
     */
    public String getSdidSource() {
        return sdIdentifier.getIdSource();
    }

    /**
     * The id sent as "originalid": the sdid.
     */
    public String getOriginalId() {
        return getSdId();
    }

    /**
     * The known device id, or null before the lookup has made it.
     */
    public String getDeviceId() {
        return IfIdManager.getInstance(appContext).getCachedIfId();
    }

    /**
     * Looks the device id up if it is not known yet; throws on the main thread then (unless the
     * Android id is used).
     */
    public String getDeviceIdSync() {
        return IfIdManager.getInstance(appContext).getIfId();
    }

    /**
     * The id a device is authenticated with when it has no session: the device id.
     */
    public String getAuthId() {
        return getDeviceId();
    }

    public String getAuthIdSync() {
        return getDeviceIdSync();
    }

    /**
     * The known advertising id, or null/"" when it is not known or not available.
     */
    public String getAdId() {
        return adId;
    }

    /**
     * Asks Play services for the advertising id if none is known yet.
     */
    public String getAdIdSync() {
        if (TextUtils.isEmpty(adId)) {
            adId = AdvertisingIdProvider.getInstance(appContext).getAdvertisingId();
        }
        return adId;
    }

    /**
     * Asks Play services again (the user may have reset the id or limited ad tracking since), and
     * keeps the answer.
     */
    public String getRealTimeAdId() {
        adId = AdvertisingIdProvider.getInstance(appContext).getAdvertisingId();
        return adId;
    }
}
