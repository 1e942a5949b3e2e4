package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the APK expansion downloader library (not served): the receiving end of a
 * marshaller, a messenger that hands each message to its interface.
 */
public interface IStub {
    Messenger getMessenger();

    /** Binds the client to the downloader service; the service's own stub does nothing here. */
    void connect(Context c);
}
