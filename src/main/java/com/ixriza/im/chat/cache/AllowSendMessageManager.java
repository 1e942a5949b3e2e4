/*
 * Holds the rules for sending chat messages: whether voice is allowed, minimum user levels for
 * text and voice, and the gap between sends. Global values come from the server config through
 * updateAllow, while group rules are read fresh from the group's extra data on each call. The
 * check methods answer true whenever a rule is missing or a value fails to parse, so only a parsed
 * user level below a parsed minimum blocks sending.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;

public class AllowSendMessageManager {
    /**
     * 1 means voice is allowed; it starts at 1, so voice is allowed until a config says otherwise.
     */
    private int voice;
    /**
     * Both minimum levels start at 0, so before updateAllow runs no user level blocks private
     * messages.
     */
    private int voiceMinLevel;
    private int textMinLevel;
    /**
     * Milliseconds; the config gives seconds, and updateAllow multiplies by 1000.
     */
    private long sendIntervalForPrivate;

    private AllowSendMessageManager() {
        voice = 1;
        sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;
    }

    public static AllowSendMessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public long getSendIntervalForGroup(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return Config.DOUBLECLICK_INTERVAL;
        }
        try {
            // Seconds from the group converted to milliseconds, e.g. 3 gives 3000; a null extra
            // throws here and the default is returned instead.
            return groupInfo.groupTextVoiceLevelExtra.sendInterval * 1000;
        } catch (Exception e) {
        }
        return Config.DOUBLECLICK_INTERVAL;
    }

    public long getSendIntervalForPrivate() {
        return this.sendIntervalForPrivate;
    }

    public String getTextMinGroupLevel(GroupInfo groupInfo) {
        try {
            // A null group or extra throws, is caught, and "" is returned.
            return groupInfo.groupTextVoiceLevelExtra.textMinLevel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getTextMinLevel() {
        return String.valueOf(this.textMinLevel);
    }

    public String getVoiceMinGroupLevel(GroupInfo groupInfo) {
        try {
            return groupInfo.groupTextVoiceLevelExtra.voiceMinLevel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getVoiceMinLevel() {
        return String.valueOf(this.voiceMinLevel);
    }

    public boolean isAllowSendVoice() {
        return this.voice == 1;
    }

    /**
     * 判断群组文本最低等级
     */
    public boolean textMinLevelWithGroup(GroupInfo groupInfo, UserInfo userInfo) {
        // Example: group minimum "10" and user level "8" give false, while "10" and "12" give
        // true. A null userInfo or a non-numeric level throws, is caught, and the answer stays
        // true.
        if (groupInfo == null || groupInfo.groupTextVoiceLevelExtra == null || TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.textMinLevel)) {
            return true;
        }
        boolean isAllowSend = true;
        try {
            int groupMinLevel = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.textMinLevel);
            int userLevel = Integer.valueOf(userInfo.gameExtra.level);
            if (userLevel < groupMinLevel) {
                isAllowSend = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isAllowSend;
    }

    /**
     * 单聊信息最低等级
     */
    public boolean textMinLevelWithSingle(UserInfo userInfo) {
        if (userInfo == null || userInfo.gameExtra == null || TextUtils.isEmpty(userInfo.gameExtra.level)) {
            return true;
        }
        boolean isAllowSend = true;
        try {
            // Example: level "3" against textMinLevel 5 gives false; a missing level allows
            // sending.
            if (Integer.valueOf(userInfo.gameExtra.level) < this.textMinLevel) {
                isAllowSend = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isAllowSend;
    }

    public void updateAllow(ConfigResult.ChatConfig chatConfig) {
        if (chatConfig == null) {
            return;
        }
        // Fields are assigned in order, so if textMinLevel fails to parse, voice and voiceMinLevel
        // keep their new values and textMinLevel its old one; only the send interval is reset to
        // the default.
        try {
            this.voice = chatConfig.voice;
            this.voiceMinLevel = Integer.parseInt(chatConfig.voiceMinLevel);
            this.textMinLevel = Integer.parseInt(chatConfig.textMinLevel);
            this.sendIntervalForPrivate = chatConfig.sendInterval * 1000;
        } catch (Throwable th) {
            this.sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;
        }
    }

    /**
     * 判断群组语音最低等级
     */
    public boolean voiceMinLevelWithGroup(GroupInfo groupInfo, UserInfo userInfo) {
        // Same rule as textMinLevelWithGroup, applied to the group's voiceMinLevel.
        if (groupInfo == null || groupInfo.groupTextVoiceLevelExtra == null || TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel)) {
            return true;
        }
        boolean isAllowSend = true;
        try {
            int groupMinLevel = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel);
            int userLevel = Integer.valueOf(userInfo.gameExtra.level);
            if (userLevel < groupMinLevel) {
                isAllowSend = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isAllowSend;
    }

    /**
     * 单聊语音最低等级
     */
    public boolean voiceMinLevelWithSingle(UserInfo userInfo) {
        if (userInfo == null || userInfo.gameExtra == null || TextUtils.isEmpty(userInfo.gameExtra.level)) {
            return true;
        }
        boolean isAllowSend = true;
        try {
            if (Integer.valueOf(userInfo.gameExtra.level) < this.voiceMinLevel) {
                isAllowSend = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isAllowSend;
    }

    private static final class SingletonHolder {
        private static final AllowSendMessageManager INSTANCE = new AllowSendMessageManager();
    }

}
