/*
 * Wraps IxriZaMsgVoice voice capture so a caller starts, stops or cancels recording and gets
 * progress, auto-stop and failure events. startRecord stores the caller's listener and passes a
 * fixed internal callback to the capture call, which forwards each event to that listener.
 */
package com.ixriza.im.chat.audio;

import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

/**
 * Relays capture callbacks from IxriZaMsgVoice to a single OnCaptureListener.
 */
public class AudioSDK {

    OnCaptureListener mListener;

    public void cancelRecord() {
        IxriZaMsgVoice.cancelCapture();
    }

    public void startRecord(OnCaptureListener listener) {
        // The listener is stored before capture starts so early callbacks find it; a later call
        // replaces it.
        mListener = listener;
        IxriZaMsgVoice.capture(mOnCaptureListener);
    }

    public String stopRecord() {
        // Returns whatever stopCapture gives back; no event is sent to the listener.
        return IxriZaMsgVoice.stopCapture();
    }

    /**
     * Events that arrive while no listener is set are dropped.
     */
    MsgVoiceCallback.OnCaptureListener mOnCaptureListener = new MsgVoiceCallback.OnCaptureListener() {
        @Override
        public void onCaptureAutoStop(String savePath, int voiceDuration) {
            if (mListener != null) {
                mListener.onCaptureAutoStop(savePath, voiceDuration);
            }
        }

        @Override
        public void onFailed(int i) {
            if (mListener != null) {
                mListener.onFailed(i);
            }
        }

        @Override
        public void onProgress(float amplituded, int second) {
            if (mListener != null) {
                mListener.onProgress(amplituded, second);
            }
        }
    };

    public interface OnCaptureListener {
        void onProgress(float amplitude, int time);

        void onCaptureAutoStop(String savePath, int voiceDuration);

        void onFailed(int type);
    }
}
