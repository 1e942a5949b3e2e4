/*
 * Keeps, per page URL, a cache directory and a preference store holding the last manifest JSON and
 * its version, and decides whether that manifest must be fetched again. register must run for a
 * URL first, because it creates the directory and the store that fetchConfig and loadStoredConfig
 * read. fetchConfig runs on the engine's executor and compares the stored version with the
 * requested one. It then either returns the stored config, or downloads and saves a new manifest
 * and removes cached files that manifest no longer lists. The result goes to the callback, and the
 * engine can drop the lazily created singleton.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CacheManager {

    /**
     * Called on the executor thread; it receives null when the manifest download or parse throws.
     */
    interface ConfigCallback {
        void onConfigLoaded(ResourceConfig config);
    }

    private static volatile CacheManager instance;
    private File cacheRoot;
    /**
     * Maps a page URL to the absolute path of its cache directory; entries are added by
     * ensureCacheDir.
     */
    private Map<String, String> cachePaths = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Maps a page URL to its preference store, which holds the "manifest" and "version" keys.
     */
    private Map<String, PreferenceStore> stores = Collections.synchronizedMap(new HashMap<String, PreferenceStore>());

    private CacheManager() {
        cacheRoot = SonicEngine.getInstance().getCacheDir();
    }

    static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes each file in the URL's cache directory whose name is not the MD5 of a URL that
     * latestConfig lists for gameId, because downloads are stored under MD5 names. The list from
     * getSubResourceUrls is rewritten in place to hashes before removeAll.
     */
    private void cleanupStaleFiles(ResourceConfig lastConfig, ResourceConfig latestConfig, String url, String gameId) {
        List<String> staleFiles = new ArrayList<String>();
        List<String> files = SonicUtils.listFileNames(getCachePath(url));
        if (files != null) {
            staleFiles.addAll(files);
        }

        List<String> latestUrls = latestConfig.getSubResourceUrls(gameId);
        if (latestUrls != null) {
            for (int i = 0; i < latestUrls.size(); i++) {
                latestUrls.set(i, SonicUtils.md5(latestUrls.get(i)));
            }
            staleFiles.removeAll(latestUrls);
        }
        SonicUtils.deleteFiles(getCachePath(url), staleFiles);
    }

    /**
     * The directory name hashes only the scheme, authority and path, so the same page with
     * different query strings shares one directory.
     */
    private void ensureCacheDir(String url) {
        File cacheDir = new File(cacheRoot.getAbsolutePath() + File.separator + hashUrl(url));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        cachePaths.put(url, cacheDir.getAbsolutePath());
    }

    /**
     * Returns "" when no store is registered, which needsUpdate treats as outdated.
     */
    private String getStoredVersion(String url) {
        PreferenceStore p = stores.get(url);
        if (p != null) {
            return p.get("version");
        }
        return "";
    }

    private String hashUrl(String url) {
        Uri parsed = Uri.parse(url);
        return SonicUtils.md5(parsed.getScheme() + parsed.getAuthority() + parsed.getPath());
    }

    /**
     * Expects register to have run for url, because the store is read without a null check;
     * returns null when the stored JSON fails to parse.
     */
    private ResourceConfig loadStoredConfig(String url) {
        String json = stores.get(url).get("manifest");
        SonicLogger.log("config", "json:" + json);
        try {
            return new Gson().fromJson(json, ResourceConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            SonicUtils.reportError("CacheManager|getConfigFromSp", json, e);
            return null;
        }
    }

    private String buildManifestUrl(String input) {
        if (!TextUtils.isEmpty(input)) {
            Uri parsed = Uri.parse(input);
            return new StringBuilder(parsed.getScheme())
                    .append("://").append(parsed.getAuthority()).append(parsed.getPath()).append("mainfest.json")
                    .toString();
        }
        return null;
    }

    /**
     * Creates the directory lazily when the URL was never registered, so callers still get a path.
     */
    String getCachePath(String url) {
        String cachePath = cachePaths.get(url);
        if (TextUtils.isEmpty(cachePath)) {
            ensureCacheDir(url);
            return cachePaths.get(url);
        }
        return cachePath;
    }

    void register(Context context, String url) {
        ensureCacheDir(url);
        stores.put(url, new PreferenceStore(context, hashUrl(url)));
    }

    /**
     * Only clears the reference; the next getInstance builds a new manager with empty path and
     * store maps.
     */
    static void resetInstance() {
        instance = null;
    }

    private void saveManifest(PreferenceStore store, String json, String version) {
        store.put("manifest", json);
        store.put("version", version);
    }

    void fetchConfig(final String url, final String gameId, final String version, final ConfigCallback callback) {
        SonicEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = needsUpdate(url, version);
                String json = null;
                PreferenceStore store = stores.get(url);
                // The stored config is read before any download, so cleanupStaleFiles still
                // receives the previous manifest.
                ResourceConfig lastConfig = loadStoredConfig(url);
                if (!needUpdate) {
                    if (callback != null) {
                        callback.onConfigLoaded(lastConfig);
                    }
                } else {
                    try {
                        json = SonicUtils.fetchText(buildManifestUrl(url));
                        ResourceConfig configStore = new Gson().fromJson(json, ResourceConfig.class);
                        // The manifest and version are saved only for non-empty JSON, so an empty
                        // fetch leaves the old version and a later call tries again.
                        if (!TextUtils.isEmpty(json)) {
                            SonicLogger.log("config", "json:" + json);
                            saveManifest(store, json, version);
                        }

                        cleanupStaleFiles(lastConfig, configStore, url, gameId);
                        if (callback != null) {
                            callback.onConfigLoaded(configStore);
                        }
                    } catch (Exception e) {
                        SonicUtils.reportError("CacheManager|getConfig|run", json, e);
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onConfigLoaded(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * True when no version is stored or the stored one differs from expected; for example, stored
     * "3" with expected "4" gives true.
     */
    boolean needsUpdate(String url, String expected) {
        String version = getStoredVersion(url);
        if (!TextUtils.isEmpty(version)) {
            return !version.equals(expected);
        }
        return true;
    }


}
