/*
 * Runs the APK expansion download and forwards its events to Unity. FetchObb stores the key and
 * salt on ObbDownloadService, starts the service if a download is needed, and connects a client
 * stub. Once the service binds, onServiceConnected builds the remote proxy that the pause,
 * continue and abort requests use. Progress and state callbacks are sent as formatted strings to
 * PlatformCallReceiver, and each state change also updates the paused flag.
 */
package io.github.sytabex.srgamejni;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

public class ObbDownloader implements IDownloaderClient {

    public void FetchObb(String publickey,byte[] salt){
        String fetchInfo = "FetchObb" + publickey;
        Intent launchIntent = Jni.GetGameActivity().getIntent();
        // The key and salt are set before the start call because the service reads them from these
        // static fields.
        ObbDownloadService.SetPublicKey(publickey);
        ObbDownloadService.SetSALT(salt);
        try {
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(Jni.GetGameActivity(),launchIntent,ObbDownloadService.class);
            // The client stub is created only when a download is required; otherwise it stays
            // null. Connecting it binds the service, whose messenger arrives in onServiceConnected.
            if( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED){
                this._downloaderClientStub = DownloaderClientMarshaller.CreateStub(this,ObbDownloadService.class);
                this._downloaderClientStub.connect(Jni.GetGameActivity());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ObbDownloader GetInstance(){
        if (_obbDownloader == null){
            _obbDownloader = new ObbDownloader();
        }
        return _obbDownloader;
    }

    public boolean IsObbReady(){
        return FileService.IsObbReady();
    }

    /**
     * _remoteService is set only in onServiceConnected, so these requests need the service to be
     * bound first.
     */
    public void RequestAbortDownload(){
        this._remoteService.requestAbortDownload();
    }

    public void RequestContinueDownload(){
        // The paused flag stops repeated continue or pause calls from sending anything;
        // onDownloadStateChanged overwrites the flag with the service's reported state.
        if (this._statePaused){
            this._remoteService.requestContinueDownload();
            this._statePaused = false;
        }
    }

    public void RequestPauseDownload(){
        if (!this._statePaused){
            this._remoteService.requestPauseDownload();
            this._statePaused = true;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress){
        String downLoadInfo = "onDownloadProgress:" + progress.mCurrentSpeed;
        // Sends four values as "{progress};{total};{timeRemaining};{speed}". For example, progress
        // 1024 of 4096 with 3000 remaining and speed 2.5 gives "{1024};{4096};{3000};{2.5}".
        UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER,Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADPROGRESS,String.format("{%s};{%s};{%s};{%s}",progress.mOverallProgress,progress.mOverallTotal, progress.mTimeRemaining, progress.mCurrentSpeed));
    }

    @Override
    public void onDownloadStateChanged(int newState){
        String downLoadInfo = "onDownloadStateChanged:" + newState;
        this._downLoadState = newState;
        // states 6 to 14 are the paused states
        this._statePaused = newState >= 6 && newState <= 14;
        UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER,Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADSTATECHANGED,String.format("{%s}",newState));
    }

    @Override
    public void onServiceConnected(Messenger m){
        this._remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registers this client's messenger with the service so that progress and state callbacks
        // reach this object.
        this._remoteService.onClientUpdated(this._downloaderClientStub.getMessenger());
    }

    private static ObbDownloader _obbDownloader;
    private boolean _statePaused;
    private int _downLoadState;
    private IStub _downloaderClientStub;
    private IDownloaderService _remoteService;

}
