package com.ixriza.sdk.voice.msgvoice.download;

/**
 * What a kind of downloaded file (VoiceFileType) does at each step of its download task.
 */
public abstract class AbstractFileTypeHelper {

    /** The task was handed to the DownloadManager. */
    public abstract void onDownloadTaskNew(DownloadTask task);

    /** The download of the task began. */
    public abstract void onDownloadStarted(DownloadTask task);

    /** The file is complete at the task's save path. */
    public abstract void onDownloadSuccess(DownloadTask task);

    /** The task was queued and stored. */
    public abstract void onDownloadAdded(DownloadTask task);

    /** Whether removing the task also deletes its downloaded file. */
    public abstract boolean deleteFileWhenRemoveTask();
}
