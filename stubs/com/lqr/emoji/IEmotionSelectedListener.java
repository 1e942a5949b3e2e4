package com.lqr.emoji;

/**
 * Stand-in for the LQREmotionKit emoji library (not served here): told which emoji or sticker the
 * user picked in an emotion panel.
 */
public interface IEmotionSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
