/*
 * Records AMR-NB voice clips and plays audio files through one MediaRecorder and one MediaPlayer,
 * each created on first use and then reused. startRecording refuses while either flag is set,
 * startPlaying checks only the playing flag, and each session asks for transient audio focus that
 * its stop path gives back. Playback progress and microphone level are polled on a main-looper
 * Handler by Runnables that reschedule themselves only while their flag is set. Framework
 * callbacks end sessions through the same stop paths, and every state change goes to the single
 * OnEventListener.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 录音及播放语音
 */
public class MsgVoiceAudioHelper
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private OnEventListener eventListener;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private boolean recording = false;
    private boolean playing = false;
    /**
     * A value of 0 or less leaves the recorder with no time limit.
     */
    private int maxDuration = -1;//单位：毫秒

    /**
     * Main looper, so progress and mic callbacks reach the listener on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The chain ends itself: once playing is false or no player exists, it is not
                // posted again.
                if (mediaPlayer != null && isPlaying()) {
                    if (eventListener != null) {
                        // 获取当前媒体文件的播放位置（单位：毫秒）
                        int currentPos = mediaPlayer.getCurrentPosition();
                        // Both values are milliseconds; 3000 of 8000 means 37.5% played.
                        eventListener.onPlayProgress(currentPos, mediaPlayer.getDuration());
                    }
                    scheduleProgressUpdate();
                }
            } catch (Throwable throwable) {
                LogUtil.w(Log.getStackTraceString(throwable));
                IxriZaLogger.logError(throwable);
            }
        }
    };

    private Runnable micUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            if (isRecording()) {
                // getMaxAmplitude returns the peak since the previous call, up to 32767, so per
                // runs from 0 to just under 1; a peak of 16384 gives 0.5.
                float per = mediaRecorder.getMaxAmplitude() / 32768f;
                if (eventListener != null) {
                    eventListener.onRecordUpdateMicState(per);
                }
                scheduleMicUpdate();
            }
        }
    };

    private void scheduleMicUpdate() {
        // Every 100 ms; the task checks the recording flag before posting itself again.
        handler.postDelayed(micUpdateTask, 100);
    }

    public MsgVoiceAudioHelper() {
        if (audioManager == null) {
            Object service = IxriZaCore.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager = (AudioManager) service;
        }
    }

    public boolean startRecording(String saveFilePath, MsgVoiceCallback.OnCaptureListener listener) {
        if (isRecording() || isPlaying()) {
            return false;
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
        }
        try {
            // reset puts a reused recorder back in its initial state, since the framework needs
            // source, format and encoder set in this order before prepare.
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//AMR_NB文件格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//AMR编码
            //录制的音质 单位：bps，设置的越高，音质越好，文件也越大
            mediaRecorder.setAudioEncodingBitRate(6700);
            //设置录制音频文件的保存地址
            mediaRecorder.setOutputFile(saveFilePath);
            // With a limit set, reaching it raises onInfo, which ends recording through
            // autoStopRecording.
            if (maxDuration > 0) {
                mediaRecorder.setMaxDuration(maxDuration);//最大毫秒数
            }
            mediaRecorder.prepare();
            //开始录制声音
            mediaRecorder.start();
            // Focus is requested only after start succeeds, so a failed start never holds it.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            recording = true;
            scheduleMicUpdate();
        } catch (Exception e) {
            Map<String, String> additionalInfo = new HashMap<>();
            additionalInfo.put("path", saveFilePath);
            IxriZaLogger.logError(e, additionalInfo);
            if (listener != null) {
                // An IllegalStateException, from a setter or prepare called in the wrong state, is
                // reported as 2; any other Exception, such as an IOException from prepare, as -1.
                if (e instanceof IllegalStateException) {
                    listener.onFailed(2);
                } else {
                    listener.onFailed(-1);
                }
            }
        }
        // True only if the flag was set above; after a caught exception it stays false.
        return isRecording();
    }

    public void stopRecording() {
        if (mediaRecorder == null || !isRecording()) {
            return;
        }
        try {
            // stop can throw, for example right after start with no data recorded; the error is
            // logged and the state below is still reset.
            mediaRecorder.stop();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        audioManager.abandonAudioFocus(null);
        recording = false;
        if (eventListener != null) {
            eventListener.onRecordStop();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean startPlaying(String path) {
        if (isPlaying()) {
            return false;
        }
        // Set before the async prepare so a second call during preparation is refused.
        playing = true;
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        }
        try {
            mediaPlayer.setDataSource(path);
            // Playback actually begins in onPrepared once preparation completes.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Map<String, String> additionalInfo = new HashMap<>();
            additionalInfo.put("path", path);
            IxriZaLogger.logError(e, additionalInfo);
            playing = false;
        }
        return playing;
    }

    public void stopPlayback() {
        if (mediaPlayer == null || !isPlaying()) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        // Shared with onCompletion: resets the player for the next data source, gives back focus
        // and clears the flag.
        finishPlayback();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setMaxDuration(int duration) {
        this.maxDuration = duration;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Stops any active session first, so focus is given back and the listener hears the stop
     * before the objects are released.
     */
    public void release() {
        if (mediaRecorder != null) {
            stopRecording();
            mediaRecorder.release();
        }
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }
    }

    public int getAudioDuration(String sourcePath) {
        int audioDuration = 0;
        // A separate player prepared synchronously, so measuring never touches the shared one; it
        // is released on both paths.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(sourcePath);// 必须放在 prepare 之前
            player.prepare();
            int duration = player.getDuration();
            player.stop();
            player.release();
            audioDuration = duration;
        } catch (Exception e) {
            Map<String, String> additionalInfo = new HashMap<>();
            additionalInfo.put("path", sourcePath);
            IxriZaLogger.logError(e, additionalInfo);
            player.release();
        }
        // Milliseconds, or 0 when the file cannot be opened or prepared.
        return audioDuration;
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        return player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, which ends playback through
        // finishPlayback.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mediaPlayer.start();
            // First progress report comes one second after start.
            scheduleProgressUpdate();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        if (eventListener != null) {
            eventListener.onPlayStart();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // A recorder error ends the session through the normal stop path, so the listener gets
        // onRecordStop.
        stopRecording();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Any info event from the recorder, not only reaching the limit, ends recording here.
        autoStopRecording();
    }

    public interface OnEventListener {
        //播放开始
        void onPlayStart();
        //播放停止
        void onPlayStop();
        //播放进度
        void onPlayProgress(int currPos, int duration);
        //停止录音
        void onRecordStop();
        //达到录制限制自动停止录制
        void onRecordAutoStop();
        //录音音量更新
        void onRecordUpdateMicState(float per);
    }

    /**
     * Same steps as stopRecording, but reports onRecordAutoStop instead of onRecordStop.
     */
    private void autoStopRecording() {
        if (mediaRecorder == null || !isRecording()) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        audioManager.abandonAudioFocus(null);
        recording = false;
        if (eventListener != null) {
            eventListener.onRecordAutoStop();
        }
    }

    private void finishPlayback() {
        try {
            mediaPlayer.reset();
            audioManager.abandonAudioFocus(null);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        playing = false;
        if (eventListener != null) {
            eventListener.onPlayStop();
        }
    }

    private void scheduleProgressUpdate() {
        // One-second interval; progressTask stops posting itself when playback ends.
        handler.postDelayed(progressTask, 1000);
    }
}
