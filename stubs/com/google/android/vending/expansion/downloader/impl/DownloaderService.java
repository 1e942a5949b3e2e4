package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Stand-in for the APK expansion downloader library (not served): the downloader service an app
 * extends with its licence key and salt. The expansion file's URL comes only with a licence from
 * the store's licence server, and there is no store here: the licence check is always refused
 * (as the store answers an app it doesn't license), so the service reports STATE_FETCHING_URL then
 * STATE_FAILED_UNLICENSED and never downloads. It shows no notification.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {

    private final IStub mServiceStub = DownloaderServiceMarshaller.CreateStub(this);
    private IDownloaderClient mClientProxy;
    /** The last state reported, sent again to a client that connects later; -1 before any. */
    private int mState = -1;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * The download is required when the main expansion file of the installed version is missing
     * from the app's obb folder; then the service is started to check the licence.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String packageName = context.getPackageName();
        if (new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
                + "/main." + pi.versionCode + "." + packageName + ".obb").exists()) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        Intent fileIntent = new Intent();
        fileIntent.setClassName(packageName, serviceClass.getName());
        context.startService(fileIntent);
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceStub.getMessenger().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
        // The stand-in licence server refuses every app (the store's NOT_LICENSED answer).
        onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** No download runs, so a pause takes effect at once. */
    @Override
    public void requestPauseDownload() {
        onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    /** Starts the service again, which checks the licence again. */
    @Override
    public void requestContinueDownload() {
        startService(new Intent(this, getClass()));
    }

    @Override
    public void requestAbortDownload() {
        onDownloadStateChanged(IDownloaderClient.STATE_FAILED_CANCELED);
        stopSelf();
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClientProxy = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        if (mState != -1) {
            mClientProxy.onDownloadStateChanged(mState);
        }
    }

    private void onDownloadStateChanged(int newState) {
        mState = newState;
        if (mClientProxy != null) {
            mClientProxy.onDownloadStateChanged(newState);
        }
    }
}
