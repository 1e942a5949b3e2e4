/*
 * Static entry points over the MsgVoiceManager singleton for recording, playing, uploading,
 * downloading and caching voice messages. Every method wraps its single manager call in a catch of
 * Throwable and logs it, so callers never see an exception. On such a throw they get a default
 * instead: false from the boolean checks, an empty string from stopCapture and 0 from getDuration.
 * For listener methods a throw is only logged; whether the listener hears of it depends on the
 * manager.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.ArrayList;

/**
 * 语音接口
 */
public class IxriZaMsgVoice {

    /**
     * 判断是否在录制语音
     */
    public static boolean isCapturing() {
        boolean isCapturing = false;
        try {
            isCapturing = MsgVoiceManager.getInstance().isRecording();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return isCapturing;
    }

    /**
     * 开始录制语音
     */
    public static void capture(MsgVoiceCallback.OnCaptureListener listener) {
        try {
            MsgVoiceManager msgVoiceManager = MsgVoiceManager.getInstance();
            // If recording is already running the call does nothing, and the listener is not
            // passed on.
            if (!msgVoiceManager.isRecording()) {
                msgVoiceManager.startCapture(listener);
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 停止录制语音
     */
    public static String stopCapture() {
        // Empty string is what callers get when stopping throws.
        String filePath = "";
        try {
            filePath = MsgVoiceManager.getInstance().stopRecord();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return filePath;
    }

    /**
     * 取消录制
     */
    public static void cancelCapture() {
        try {
            MsgVoiceManager.getInstance().cancelRecording();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 停止播放
     */
    public static void stopPlay() {
        try {
            MsgVoiceManager.getInstance().stopPlaying();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 播放或停止播放语音
     */
    public static void playOrStop(String sourcePath, MsgVoiceCallback.OnProgressListener listener) {
        try {
            MsgVoiceManager msgVoiceManager = MsgVoiceManager.getInstance();
            // Toggle rule: when the manager is busy, current playback is stopped first, and a new
            // clip starts only if a different, non-empty path was playing. Example: while a.amr
            // plays, a call with b.amr stops a and plays b, while a call with a.amr only stops it.
            if (msgVoiceManager.isBusy()) {
                // Taken before stopping so the comparison uses the path that was playing.
                String playingPath = msgVoiceManager.getPlayingPath();
                msgVoiceManager.stopPlaying();
                // If the busy manager reports no playing path, the call only stops and plays
                // nothing.
                if (!TextUtils.isEmpty(playingPath) && !playingPath.equals(sourcePath)) {
                    msgVoiceManager.play(sourcePath, listener);
                }
            } else {
                msgVoiceManager.play(sourcePath, listener);
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 下载音频文件
     */
    public static void download(String uuid, MsgVoiceCallback.OnCompleteListener listener) {
        try {
            MsgVoiceManager.getInstance().fetchAudioFile(uuid, listener);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 上传音频文件
     *
     * @param filePath 音频文件的路径
     */
    public static void upload(String filePath, MsgVoiceCallback.OnCompleteListener listener) {
        try {
            MsgVoiceManager.getInstance().fetchAudio(filePath, listener);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 获取音频文件的播放时长
     *
     * @param filePath 音频文件的路径
     */
    public static int getDuration(String filePath) {
        // Returned unchanged when the lookup throws, so 0 may also mean the duration could not be
        // read.
        int duration = 0;
        try {
            duration = MsgVoiceManager.getInstance().getDurationSeconds(filePath);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return duration;
    }

    /**
     * 获取本地缓存文件大小
     */
    public static void getRecordsCacheSize(MsgVoiceCallback.OnGetCacheSizeListener listener) {
        try {
            MsgVoiceManager.getInstance().getCacheSize(listener);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 删除所有本地缓存文件
     */
    public static void cleanAllRecords(MsgVoiceCallback.OnCleanCacheListener listener) {
        try {
            MsgVoiceManager.getInstance().clearCache(listener);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 删除指定的本地缓存文件
     */
    public static void cleanRecordsCache(ArrayList<String> fileIds,
                                         MsgVoiceCallback.OnCleanCacheListener listener) {
        try {
            // The list goes to the manager as given; empty or null lists are handled there.
            MsgVoiceManager.getInstance().clearCacheFiles(fileIds, listener);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 判断本地文件是否存在
     *
     * @param filePath 文件路径
     */
    public static boolean isLocalExist(String filePath) {
        // Stays false when the check throws as well as when the file is not cached.
        boolean isValid = false;
        try {
            isValid = MsgVoiceManager.getInstance().isCached(filePath);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return isValid;
    }
}
