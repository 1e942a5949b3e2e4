/*
 * Callback that receives the new value when the auto-play setting changes.
 */
package com.ixriza.im.chat.ui.user;

public interface UserSettingChanageListener {
    void chanageAutoPlay(boolean autoplay);
}
