package com.ixriza.sdk.voice.msgvoice.download;

import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;

public class VoiceFileHelper extends AbstractFileTypeHelper {

    private static String resolvePath(String serverId) {
        return MsgVoiceManager.getInstance().getRemoteFilePath(serverId);
    }

    public static DownloadTask createTask(String url, String addition) {
        // The URL is passed twice and is also the server id given to resolvePath, so the save path
        // follows from the URL; the type code is Voice's, 1.
        return new DownloadTask(url, VoiceFileType.Voice.getType(), url, null, null, resolvePath(url), addition);
    }

    @Override
    public void onDownloadTaskNew(DownloadTask task) {

    }

    @Override
    public void onDownloadStarted(DownloadTask task) {

    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {

    }

    @Override
    public void onDownloadAdded(DownloadTask downloadTask) {

    }

    @Override
    public boolean deleteFileWhenRemoveTask() {
        return false;
    }
}
