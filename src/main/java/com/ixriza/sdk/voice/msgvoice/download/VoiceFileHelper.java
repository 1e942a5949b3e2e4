package com.ixriza.sdk.voice.msgvoice.download;

import com.ixriza.sdk.voice.msgvoice.MsgVoiceManager;

public class VoiceFileHelper extends AbstractFileTypeHelper {

    private static String resolvePath(String serverId) {
        return MsgVoiceManager.getInstance().getRemoteFilePath(serverId);
    }

    public static DownloadTask createTask(String fileId, String url) {
        // The server id is the task's id and title and names the save path; the URL is where it
        // downloads from. The type code is Voice's, 1.
        return new DownloadTask(fileId, VoiceFileType.Voice.getType(), fileId, null, null, resolvePath(fileId), url);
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
