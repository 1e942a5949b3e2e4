/*
 * Holds in-memory on/off switches for chat features that are set from outside and read through
 * boolean getters. Nothing here is persisted, so on a new process every switch starts from its
 * field default.
 */
package com.ixriza.im.chat.cache;

/**
 * 功能
 * 1. 语言频道开关
 * 2. 黑名单列表开放开关
 * 3. 消息上报开关
 * 4. IM 开关
 * 5. 私聊预览开关
 */

public class SwitchManager {

    private boolean langChannelSwitch;
    private boolean blackSwitch;
    //默认黑名单列表是关闭的
    private int black = 0;
    /**
     * Like black, any nonzero value turns message reporting on. imSwitch and privateChatPreview
     * count as on only when exactly 1, so a value such as 2 leaves them off.
     */
    private int msgReport = 0;

    /**
     * The field is public, so callers can also write it directly without going through
     * setIMSwitch.
     */
    public int imSwitch = 1;               // 默认开启
    public int privateChatPreview = 1;     // 默认开启

    private static final class SingletonHolder {
        private static final SwitchManager INSTANCE = new SwitchManager();
    }

    public static SwitchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SwitchManager() {
    }

    /**
     * 黑名单列表开放开关: open when the server's config opens it (setBlack) or the game shows it
     * (setBlackSwitch).
     */
    public boolean blackSwitch() {
        return blackSwitch || black != 0;
    }

    /**
     * 消息上报开关
     */
    public boolean getMsgReport() {
        return msgReport != 0;
    }

    public boolean getPrivateChatPreview() {
        return privateChatPreview == 1;
    }

    public boolean isImSwitch() {
        return imSwitch == 1;
    }

    /**
     * 语言频道开关
     */
    public boolean isLangChannelSwitch() {
        return langChannelSwitch;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public void setBlackSwitch(boolean blackSwitch) {
        this.blackSwitch = blackSwitch;
    }

    public void setIMSwitch(int imSwitch) {
        this.imSwitch = imSwitch;
    }

    public void setLangChannelSwitch(boolean langChannelSwitch) {
        this.langChannelSwitch = langChannelSwitch;
    }

    public void setMsgReport(int msgReport) {
        this.msgReport = msgReport;
    }

    public void setPrivateChatPreview(int privateChatPreview) {
        this.privateChatPreview = privateChatPreview;
    }
}
