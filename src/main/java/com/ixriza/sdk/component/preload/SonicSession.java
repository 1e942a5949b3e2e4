/*
 * Maps the page URL and every sub-resource URL from a manifest to a SonicResource, and all of them
 * are stored in the page's cache directory. preloadResources queues one download per entry on the
 * engine executor. requestResource later turns a cached file into a WebResourceResponse. A request
 * for a URL that is not in the map still gets the page file when it has the same authority, path
 * and version query as the page.
 */
package com.ixriza.sdk.component.preload;

import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicSession {

    private String cacheKey;
    private String url;

    /**
     * Null only when the constructor received a null config; lookups then report no resource.
     */
    private Map<String, SonicResource> resources;

    SonicSession(String cacheKey, String url, String gameId, ResourceConfig config) {
        this.cacheKey = cacheKey;
        this.url = url;
        if (config != null) {
            // The capacity is the manifest size plus one for the page itself.
            resources = new HashMap<String, SonicResource>(config.getSubResourceSize(gameId) + 1);
            resources.put(url, new SonicResource(url, CacheManager.getInstance().getCachePath(url)));
            List<String> urls = config.getSubResourceUrls(gameId);
            for (int i = 0; i < urls.size(); i++) {
                // Sub-resources are stored in the page URL's cache directory rather than one
                // derived from their own URLs, which is the directory CacheManager prunes.
                resources.put(urls.get(i), new SonicResource(urls.get(i), CacheManager.getInstance().getCachePath(url)));
            }
        }
    }

    private boolean containsResource(String url) {
        if (resources == null) {
            return false;
        }
        return resources.containsKey(url);
    }

    /**
     * Returns at once; downloads run in parallel, and a file already present is only marked done.
     */
    void preloadResources() {
        if (resources != null) {
            Collection<SonicResource> values = resources.values();
            if (values != null) {
                for (final SonicResource resource : values) {
                    SonicEngine.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            resource.ensureDownloaded();
                        }
                    });
                }
            }
        }
    }

    public WebResourceResponse requestResource(String url) {
        SonicResource existing;
        if (!containsResource(url)) {
            final String cacheKey = SonicUtils.buildCacheKey(url);
            if (this.cacheKey.equals(cacheKey)) {
                existing = resources.get(this.url);
            } else {
                existing = null;
            }
        } else {
            existing = resources.get(url);
        }

        WebResourceResponse webResourceResponse = null;
        if (existing != null) {
            InputStream fileInputStream = existing.openCachedStream();
            if (fileInputStream != null) {
                SonicLogger.log("requestResource", url + " cache hit");
                webResourceResponse = new WebResourceResponse(SonicUtils.getMimeType(url), "utf-8", fileInputStream);
            }
        }
        return webResourceResponse;
    }
}
