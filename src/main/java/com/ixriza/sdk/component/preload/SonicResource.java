/*
 * Tracks one URL that must exist in a cache directory and downloads it when the file, named by the
 * URL's MD5, is missing. A session calls ensureDownloaded on the executor and later
 * openCachedStream to serve the bytes.
 */
package com.ixriza.sdk.component.preload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

class SonicResource {

    private String url;
    private String cacheDir;
    /**
     * Starts at 1; download sets 2, then 4 on success or 3 on failure, and an existing file sets 4
     * directly.
     */
    private final AtomicInteger state = new AtomicInteger(1);

    SonicResource(String url, String cacheDir) {
        this.url = url;
        this.cacheDir = cacheDir;
    }

    private void download() {
        try {
            setState(2);
            SonicUtils.downloadToDir(url, cacheDir);
            setState(4);
        } catch (Exception throwable) {
            throwable.printStackTrace();
            SonicUtils.reportError("Resource|startDownload", url, throwable);
            setState(3);
        }
    }

    int getState() {
        return state.get();
    }

    /**
     * Swaps only while the state still equals the value just read; if another thread changed it in
     * between, newState is not written.
     */
    void setState(int newState) {
        state.compareAndSet(getState(), newState);
    }

    void ensureDownloaded() {
        if (SonicUtils.isCached(cacheDir, url)) {
            setState(4);
        } else {
            download();
        }
    }

    /**
     * Returns null when the file is absent or cannot be opened; otherwise the open stream is
     * handed to the caller.
     */
    InputStream openCachedStream() {
        File cacheFile = SonicUtils.getCacheFile(cacheDir, url);
        if (cacheFile.exists()) {
            try {
                return new FileInputStream(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
