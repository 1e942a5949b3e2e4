package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the APK expansion downloader library (not served): carries a client's requests to
 * the downloader service, in the app's process.
 */
public class DownloaderServiceMarshaller {
    private static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    private static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    private static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    private static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    /** The client's side: requests to the service behind msg. */
    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestAbortDownload() {
                send(Message.obtain(null, MSG_REQUEST_ABORT_DOWNLOAD));
            }

            @Override
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
            }

            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE, clientMessenger));
            }

            private void send(Message message) {
                try {
                    msg.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /** The service's side: its messenger, handing each request to itf. */
    public static IStub CreateStub(final IDownloaderService itf) {
        return new IStub() {
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REQUEST_ABORT_DOWNLOAD:
                            itf.requestAbortDownload();
                            break;
                        case MSG_REQUEST_PAUSE_DOWNLOAD:
                            itf.requestPauseDownload();
                            break;
                        case MSG_REQUEST_CONTINUE_DOWNLOAD:
                            itf.requestContinueDownload();
                            break;
                        case MSG_REQUEST_CLIENT_UPDATE:
                            itf.onClientUpdated((Messenger) msg.obj);
                            break;
                    }
                }
            });

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
            }
        };
    }
}
