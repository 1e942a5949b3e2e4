/*
 * Entry object for the Unity side. It is a lazily created single instance whose methods forward
 * clipboard calls to ClipboardService and photo picking to PhotoPicker, while GetGameActivity
 * supplies UnityPlayer's current activity to the other classes.
 */
package io.github.sytabex.srgamejni;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Jni {

    /**
     * These are the GameObject name and method names passed to UnityPlayer.UnitySendMessage when
     * OBB progress, OBB state changes and picked photos are reported back to the game.
     */
    final static String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER = "PlatformCallReceiver";
    final static String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADPROGRESS = "OnObbDownLoadProgress";
    final static String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADSTATECHANGED = "OnObbDownLoadStateChanged";
    final static String CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONPHOTOBACK = "OnPhotoBack";

    private static Jni instance;

    static Activity GetGameActivity(){
        return UnityPlayer.currentActivity;
    }

    public static Jni GetInstance(){
        if(instance == null){
            instance = new Jni();
        }
        return instance;
    }

    public void FitToCutout(){
    }

    public String FromSystemClipboard(){
        return ClipboardService.GetInstance().FromSystemClipboard();
    }

    public void PickPhoto(){
        PhotoPicker.getInstnace().openAlbum();
    }

    public void ToSystemClipboard(String content){
        ClipboardService.GetInstance().ToSystemClipboard(content);
    }

}
