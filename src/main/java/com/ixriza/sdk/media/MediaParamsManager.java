/*
 * Keeps one process-wide set of media parameters: upload type, a visibility flag, the source Uri
 * of a captured picture, and the video size and length limits read by MediaManager.checkVideo.
 * getInstance creates the single instance lazily, checking for null again inside a lock on the
 * class. The setters overwrite fields without any validation, so a limit set to zero or a negative
 * value is used as is.
 */
package com.ixriza.sdk.media;

import android.net.Uri;

public class MediaParamsManager {
    private static MediaParamsManager mInstance;

    @IxriZaMediaPlatform
    private int uploadType;
    /**
     * Read when a camera result arrives; null makes the picture callback get
     * ERROR_CODE_REQUEST_FAILED.
     */
    private Uri uriSource;
    /**
     * checkVideo multiplies this by ten to get the limit in megabytes, so the default allows 100.
     */
    private long videoSize = 10;    //视频上传限制大小,默认10
    /**
     * In seconds; checkVideo rejects clips longer than this and clips under one second.
     */
    private int videoTime = 10;     //视频拍摄限制时间,默认10秒
    private boolean isShow;


    public static MediaParamsManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaParamsManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaParamsManager();
                }
            }
        }
        return mInstance;
    }

    @IxriZaMediaPlatform
    public int getUploadType() {
        return uploadType;
    }

    public Uri getUriSource() {
        return uriSource;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setUploadType(@IxriZaMediaPlatform int uploadType) {
        this.uploadType = uploadType;
    }

    public void setUriSource(Uri uriSource) {
        this.uriSource = uriSource;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }
}
