package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the APK expansion downloader library (not served): the requests a client sends to
 * the downloader service.
 */
public interface IDownloaderService {
    void requestAbortDownload();

    void requestPauseDownload();

    void requestContinueDownload();

    /** The client's messenger, to which the service reports its state and progress. */
    void onClientUpdated(Messenger clientMessenger);
}
