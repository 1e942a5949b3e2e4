package com.ixriza.sdk.callback.voice;

/**
 * Tells the game to pause and resume its background music while the SDK plays or records voice.
 */
public interface GameBgmCallback {
    void onPause();

    void onResume();
}
