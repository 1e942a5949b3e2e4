package com.ixriza.sdk.voice.msgvoice.download;

/**
 * One file to download: from downloadUrl to savePath, under the id iden. Its row in the
 * download.db table is the entity it extends.
 */
public class DownloadTask extends DownloadTaskEntity {

    public enum State {
        Started, Downloading, Completed, Paused, Failed
    }

    private volatile State state;

    public DownloadTask(String iden, int fileType, String title, String thumbPath, String fileSize,
                        String savePath, String downloadUrl) {
        super(iden, fileType, title, thumbPath, fileSize, savePath, 0f, 0L, 0L, downloadUrl, null);
    }

    public String getId() {
        return getIden();
    }

    /**
     * Null until the DownloadManager starts the task.
     */
    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }
}
