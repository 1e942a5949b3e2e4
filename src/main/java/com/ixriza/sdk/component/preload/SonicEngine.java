/*
 * Serves as the preloader's entry point, a lazily created singleton that must be preceded by init,
 * which supplies the app context and an optional config. preload checks its arguments, registers
 * the page with CacheManager, and when the manifest config arrives it builds or reuses a
 * SonicSession and starts that session's downloads on the shared executor. Sessions are keyed by
 * page and version, and getSession lets callers look one up later to serve cached responses. Other
 * classes reach the executor, connection factory, cache root and error reporter through the
 * getters here.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.preload.http.OkHttpStreamFactory;
import com.ixriza.sdk.component.preload.http.StreamSourceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SonicEngine {

    private static volatile SonicEngine instance;
    private static Context appContext;
    private static SonicConfig globalConfig;

    /**
     * Keyed by SonicUtils.buildCacheKey; read and written under this object's lock.
     */
    private Map<String, SonicSession> sessions = new HashMap<String, SonicSession>();

    /**
     * The default pool has no core threads, no upper bound and a SynchronousQueue, so each task
     * runs on an idle thread or a new one, and idle threads end after 60 seconds.
     */
    private ThreadPoolExecutor preloadExecutor = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    private StreamSourceFactory connectionFactory = new OkHttpStreamFactory();
    private boolean preloadEnabled = true;
    private File cacheDir;
    private EventReportProvider eventReportProvider;

    /**
     * Throws when init has not supplied a context, so init must come before the first getInstance.
     */
    private SonicEngine() {
        if (appContext == null) {
            throw new IllegalStateException("must call init first");
        }
        applyConfig();
    }

    /**
     * Reuses an existing session with the same authority, path and version, so a later config for
     * that key is ignored; a null config becomes an empty one.
     */
    private synchronized SonicSession getOrCreateSession(String url, String gameId, ResourceConfig config) {
        String cacheKey = SonicUtils.buildCacheKey(url);
        SonicSession existing = sessions.get(cacheKey);
        if (existing == null) {
            if (config == null) {
                config = new ResourceConfig();
            }
            existing = new SonicSession(cacheKey, url, gameId, config);
            sessions.put(cacheKey, existing);
        }
        return existing;
    }

    /**
     * A null global config becomes a default SonicConfig; a null factory or executor keeps the
     * field defaults above.
     */
    private void applyConfig() {
        if (globalConfig == null) {
            globalConfig = new SonicConfig();
        }

        initCacheDir();

        if (globalConfig.getConnectionFactory() != null) {
            connectionFactory = globalConfig.getConnectionFactory();
        }

        preloadEnabled = globalConfig.isEnablePreload();
        eventReportProvider = globalConfig.getEventReportProvider();
        if (globalConfig.getExecutor() != null) {
            preloadExecutor = globalConfig.getExecutor();
        }
    }

    /**
     * A configured path is created when missing; otherwise the result is "preload" under the app
     * cache directory, which is not created here because CacheManager creates subdirectories with
     * mkdirs.
     */
    private void initCacheDir() {
        String path = globalConfig.getCacheDir();
        if (!TextUtils.isEmpty(path)) {
            File cacheDirFile = new File(path);
            if (!cacheDirFile.isDirectory()) {
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdirs();
                }
            }
            cacheDir = cacheDirFile;
        }

        if (cacheDir == null) {
            cacheDir = new File(appContext.getCacheDir().getAbsolutePath() + File.separator + "preload");
        }
    }

    public static SonicEngine getInstance() {
        if (instance == null) {
            synchronized (SonicEngine.class) {
                if (instance == null) {
                    instance = new SonicEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the values; they take effect when the singleton is first created.
     */
    public static void init(Context context, SonicConfig config) {
        appContext = context;
        globalConfig = config;
    }

    EventReportProvider getEventReportProvider() {
        return eventReportProvider;
    }

    ThreadPoolExecutor getExecutor() {
        return preloadExecutor;
    }

    StreamSourceFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * Runs on the executor; deleteRecursively removes files but leaves the directories.
     */
    public void clearAllCache() {
        preloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SonicUtils.deleteRecursively(cacheDir);
            }
        });
    }

    /**
     * The path is resolved on the caller's thread, which may create the directory, and the
     * deletion then runs on the executor.
     */
    public void clearCacheByUrl(String url) {
        final String cachePath = CacheManager.getInstance().getCachePath(url);
        preloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SonicUtils.deleteRecursively(new File(cachePath));
            }
        });
    }

    File getCacheDir() {
        return cacheDir;
    }

    /**
     * Disabling drops every session and the CacheManager singleton, so paths and stores are
     * rebuilt later; enabling only sets the flag.
     */
    public void enablePreload(boolean enable) {
        preloadEnabled = enable;
        if (!enable) {
            if (sessions != null) {
                synchronized (this) {
                    sessions.clear();
                }
            }
            CacheManager.resetInstance();
        }
    }

    /**
     * Returns null until the config callback of a matching preload has created the session.
     */
    public synchronized SonicSession getSession(String url) {
        String cacheKey = SonicUtils.buildCacheKey(url);
        return sessions.get(cacheKey);
    }

    public void preload(final String url, final String gameId, final String version) {
        if (!preloadEnabled) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            SonicLogger.log("preload", "url is illegal");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            SonicLogger.log("preload", "gameId is illegal");
            return;
        }

        if (TextUtils.isEmpty(version)) {
            SonicLogger.log("preload", "version is illegal");
            return;
        }

        final String hitVersion = SonicUtils.getQueryParam(url, "version");
        if (!TextUtils.equals(hitVersion, version)) {
            SonicLogger.log("preload", "version is inconsistent");
            return;
        }

        CacheManager.getInstance().register(appContext, url);
        // The callback runs on the executor thread; a null config starts no downloads.
        CacheManager.getInstance().fetchConfig(url, gameId, version, new CacheManager.ConfigCallback() {
            @Override
            public void onConfigLoaded(ResourceConfig config) {
                if (config != null) {
                    SonicSession session = getOrCreateSession(url, gameId, config);
                    session.preloadResources();
                }
            }
        });
    }

}
