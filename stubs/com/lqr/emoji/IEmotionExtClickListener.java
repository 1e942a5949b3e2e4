package com.lqr.emoji;

import android.view.View;

/**
 * Stand-in for the LQREmotionKit emoji library (not served here): the clicks on the extra buttons
 * at the bottom of an emotion panel.
 */
public interface IEmotionExtClickListener {
    void onEmotionAddClick(View view);

    void onEmotionSettingClick(View view);
}
