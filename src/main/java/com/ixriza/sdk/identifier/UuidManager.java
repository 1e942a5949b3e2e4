/*
 * Supplies a random UUID stored in the "OMTUUID" preferences and in an encrypted storage file
 * under FILE_KEY. Lookup order is memory, then preferences, then the storage file, and a new UUID
 * is generated only when all are empty. The constructor resolves the value and writes it to the
 * storage file at once.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SdCardUtil;

import java.util.UUID;

public class UuidManager {

    private final static String PREFS_NAME = "OMTUUID";
    private final static String UUID_KEY = "UUID";
    /**
     * A fixed key that is not derived from the package name, unlike BaseIdentifier's file key.
     */
    public final static String FILE_KEY = "ef7c876f00f3acddd00fa671f52d0b1f";

    private volatile static UuidManager instance;

    private volatile String uuid;
    private Context context;
    private PrefsHelper prefs;

    private UuidManager(Context context) {
        this.context = context;
        prefs = new PrefsHelper(context, PREFS_NAME);

        // Calling getUuid here means every instance has its UUID resolved, and the value is
        // written to the storage file each time an instance is built.
        SdCardUtil.saveToSdWithCheck("", FILE_KEY, getUuid(), new SdCardUtil.DefaultEncryptor());
    }

    private synchronized String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronized so that concurrent first calls cannot each generate a different UUID. Generated
     * values are lowercase, and callers upper-case them.
     */
    public synchronized String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = prefs.getString(UUID_KEY);
            if (TextUtils.isEmpty(uuid)) {
                // 1. 去SD卡获取
                uuid = SdCardUtil.readFromSdWithCheck("", FILE_KEY, new SdCardUtil.DefaultEncryptor());
                if (TextUtils.isEmpty(uuid)) {
                    // 2. 去生成并且保存到SharedPreferences
                    uuid = generateUuid();
                    // Only the preferences are written here; the storage copy is written by the
                    // constructor.
                    prefs.putString2(UUID_KEY, uuid);
                } else {
                    // 保存到本地
                    prefs.putString2(UUID_KEY, uuid);
                }
            }
        }
        return uuid;
    }

    /**
     * Read without locking; after getInstance it is never empty, because getUuid always ends with
     * a value.
     */
    public String getCachedUuid() {
        return uuid;
    }

    /**
     * The first Context passed is kept as given; contexts from later calls are ignored.
     */
    public static UuidManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UuidManager.class) {
                if (instance == null) {
                    instance = new UuidManager(context);
                }
            }
        }
        return instance;
    }
}
