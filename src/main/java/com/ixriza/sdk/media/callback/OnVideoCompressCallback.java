package com.ixriza.sdk.media.callback;

/**
 * Result of picking a video: the path of the video file ready for upload, or an error code.
 */
public interface OnVideoCompressCallback extends BaseCallback {

    void onCompressSuccess(String videoPath);
}
