/*
 * Keeps the user's six chat preferences (auto translate, audio autoplay, push, and three VIP
 * display choices) along with three server flags that say which VIP settings to show. Each
 * preference is cached in a field where -1 means "not loaded". Its getter fills the field on the
 * first call from SpManager, falls back to a fixed default when nothing is stored, and returns
 * true only for 1. Server config arrives through updateUserSetting, which sets the fields and
 * saves them. A user toggle goes through setUpdateTypeStatus, which saves one value and reports
 * the click.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.remote.ChatManager;

/**
 * 用户配置
 * 1. 自动翻译
 * 2. 语音消息自动播放
 * 3. 消息免打扰
 * 4. 显示 Vip Level
 * 5. 显示 Vip 头像框
 * 6. 显示 VipChatBox
 */

public class UserSettingManager {


    /**
     * 用户系统里的 setting 是否开放 VIP
     */
    private static final int VIP_CHAT_BOX = 1 << 0;
    /**
     * These are bit positions in the server's vipSetting mask: 1 is the chat box, 2 the avatar
     * frame and 4 the level.
     */
    private static final int VIP_AVATAR = 1 << 1;
    private static final int VIP_LEVEL = 1 << 2;

    private static final class SingletonHolder {
        private static final UserSettingManager INSTANCE = new UserSettingManager();
    }

    public static UserSettingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * -1 marks a field not yet read from storage, and any negative value makes its getter read
     * storage again.
     */
    private int mAutoTransation = -1;
    private int mAutoPlayAudio = -1;
    private int mPush = -1;
    private int mVipNumber = -1;
    private int mVipPortratiBox = -1;
    private int mVipChat = -1;

    /**
     * 自动翻译 默认关闭
     */
    private int defalutAutoTransation = 0;
    /**
     * 语音消息自动播放 默认关闭
     */
    private int defalutAutoPlayAudio = 0;
    /**
     * 消息免打扰 默认开启
     */
    private int defalutPush = 1;
    /**
     * 是否显示 VipName 默认显示
     */
    private int defalutVipNumber = 1;
    /**
     * 是否显示VipDepraitBox 默认显示
     */
    private int defalutVipPortratiBox = 1;
    /**
     * 是否显示VipChatBox 默认显示
     */
    private int defalutVipChat = 1;


    /**
     * 服务端开放给用户的 VIP 权限
     */
    private boolean showVipAvatarFrameSetting;
    private boolean showVipChatBoxSetting;
    private boolean showVipLevelSetting;

    private UserSettingManager() {
    }

    /**
     * For example, nothing stored gives -1 from SpManager, so the field becomes 0 and the result
     * is false. A stored 1 gives true, and a stored 2 is kept but still returns false.
     */
    public boolean isAutoPlayAudio() {
        if (mAutoPlayAudio < 0) {
            mAutoPlayAudio = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_AUDIO);
            if (mAutoPlayAudio < 0) {
                mAutoPlayAudio = defalutAutoPlayAudio;
            }
        }
        return mAutoPlayAudio == 1;
    }

    public boolean isAutoTransation() {
        if (mAutoTransation < 0) {
            mAutoTransation = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_TRANSACTION);
            if (mAutoTransation < 0) {
                mAutoTransation = defalutAutoTransation;
            }
        }
        return mAutoTransation == 1;
    }

    /**
     * The default here is 1, so a user with nothing stored reads as push on.
     */
    public boolean isPush() {
        if (mPush < 0) {
            mPush = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_PUSH);
            if (mPush < 0) {
                mPush = defalutPush;
            }
        }
        return mPush == 1;
    }

    public boolean isShowVipAvatarFrameSetting() {
        return showVipAvatarFrameSetting;
    }

    public boolean isShowVipChatBoxSetting() {
        return showVipChatBoxSetting;
    }

    public boolean isShowVipLevelSetting() {
        return showVipLevelSetting;
    }

    public boolean isVipChat() {
        if (mVipChat < 0) {
            mVipChat = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_CHAT_THEME);
            if (mVipChat < 0) {
                mVipChat = defalutVipChat;
            }
        }
        return mVipChat == 1;
    }

    public boolean isVipNumber() {
        if (mVipNumber < 0) {
            mVipNumber = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_LEVEL);
            if (mVipNumber < 0) {
                mVipNumber = defalutVipNumber;
            }
        }
        return mVipNumber == 1;
    }

    public boolean isVipPortratiBox() {
        if (mVipPortratiBox < 0) {
            mVipPortratiBox = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME);
            if (mVipPortratiBox < 0) {
                mVipPortratiBox = defalutVipPortratiBox;
            }
        }
        return mVipPortratiBox == 1;
    }

    /**
     * Only memory is updated. A negative value is replaced by the default rather than left as the
     * "not loaded" marker, so the getter will not read storage afterwards.
     */
    public void setAutoPlayAudio(int mAutoPlayAudio) {
        this.mAutoPlayAudio = mAutoPlayAudio;
        if (mAutoPlayAudio < 0) {
            this.mAutoPlayAudio = defalutAutoPlayAudio;
        }
    }

    public void setAutoTransation(int mAutoTransation) {
        this.mAutoTransation = mAutoTransation;
        if (mAutoTransation < 0) {
            this.mAutoTransation = defalutAutoTransation;
        }
    }

    public void setPush(int mPush) {
        this.mPush = mPush;
        if (mPush < 0) {
            this.mPush = defalutPush;
        }
    }

    /**
     * updateType 1 to 6 picks the setting. Each case stores 1 or 0 in the field and also persists
     * it under this user's key, so the getter and a later process agree. Any other type changes
     * nothing, but the click is still reported with the given type and state.
     */
    public void setUpdateTypeStatus(int updateType, boolean isOpen) {

        switch (updateType) {
            case 1: // 自动翻译
                mAutoTransation = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_TRANSACTION, mAutoTransation);
                break;
            case 2: // 语音消息自动播放
                mAutoPlayAudio = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_AUDIO, mAutoPlayAudio);
                break;
            case 3: // 消息推送
                mPush = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_PUSH, mPush);
                break;
            case 4: // VIP 等级
                mVipNumber = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_LEVEL, mVipNumber);
                break;
            case 5: // VIP 头像边框
                mVipPortratiBox = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME, mVipPortratiBox);
                break;
            case 6: // VIP 对话框
                mVipChat = isOpen ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_CHAT_THEME, mVipChat);
                break;
            default:
                break;
        }

        DataReportUtil.reportUserSettingClick(ChatManager.Instance().getUserId(), updateType, isOpen ? 1 : 0);

    }

    public void setVipChat(int mVipChat) {
        this.mVipChat = mVipChat;
        if (mVipChat < 0) {
            this.mVipChat = defalutVipChat;
        }
    }

    public void setVipNumber(int mVipNumber) {
        this.mVipNumber = mVipNumber;
        if (mVipNumber < 0) {
            this.mVipNumber = defalutVipNumber;
        }
    }

    public void setVipPortratiBox(int mVipPortratiBox) {
        this.mVipPortratiBox = mVipPortratiBox;
        if (mVipPortratiBox < 0) {
            this.mVipPortratiBox = defalutVipPortratiBox;
        }
    }

    /**
     * A null result leaves every field and stored value as it was.
     */
    public void updateUserSetting(ConfigResult.UserSetting userSetting) {

        if (userSetting == null) {
            return;
        }

        // The setters put defaults in place of negative values in memory, while the save below
        // writes the raw server values. On the next load, the getters map a stored negative to the
        // same default.
        setAutoTransation(userSetting.transaction);
        setAutoPlayAudio(userSetting.voice);
        setPush(userSetting.push);
        setVipNumber(userSetting.vipLevel);
        setVipPortratiBox(userSetting.avatarTheme);
        setVipChat(userSetting.chatTheme);

        //保存
        SpManager.getInstance().putIntUserSetting(userSetting.transaction, userSetting.voice, userSetting.vipLevel, userSetting.avatarTheme, userSetting.chatTheme);
        // Push is saved on its own because putIntUserSetting covers only the other five keys.
        SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_PUSH, userSetting.push);

    }

    /**
     * Each flag is set only when its own bit is present, and other bits are ignored. For example,
     * vipSetting 5 (binary 101) shows the level and chat box settings but hides the avatar frame
     * setting.
     */
    public void updateVipSetting(int vipSetting) {
        showVipLevelSetting = (vipSetting & 0x4) == VIP_LEVEL;
        showVipAvatarFrameSetting = (vipSetting & 0x2) == VIP_AVATAR;
        showVipChatBoxSetting = (vipSetting & 0x1) == VIP_CHAT_BOX;
    }
}
