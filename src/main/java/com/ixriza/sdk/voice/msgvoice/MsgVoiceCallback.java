package com.ixriza.sdk.voice.msgvoice;

/**
 * 语音回调
 */
public interface MsgVoiceCallback {

    /**
     * 录音状态回调
     */
    interface OnCaptureListener {
        /**
         * While recording, every 100 ms: the microphone level (0..1) and the time recorded so
         * far; (-1, duration) once recording stops.
         */
        void onProgress(float amplitude, int durationMs);

        /**
         * The recording reached its length limit and stopped by itself.
         */
        void onCaptureAutoStop(String fileId, int durationMs);

        /**
         * 1: the microphone permission was denied; 2: the recorder was in a wrong state; -1: any
         * other failure.
         */
        void onFailed(int code);
    }

    /**
     * 播放进度回调: the music volume ratio and the playing position; (-1, -1) once playback
     * stopped.
     */
    interface OnProgressListener {
        void onProgress(float volumeRatio, int position);
    }

    /**
     * 上传或下载完成回调
     */
    interface OnCompleteListener {
        void onComplete(boolean success, String fileId, String newFileId);
    }

    /**
     * 缓存大小回调, in bytes (-1 when there is no cache yet).
     */
    interface OnGetCacheSizeListener {
        void onComplete(long size);
    }

    /**
     * 清理缓存回调
     */
    interface OnCleanCacheListener {
        void onComplete(boolean success);
    }
}
