package com.ixriza.im.chat.net.api.result;

import java.util.List;

/**
 * The chat configuration the server sends after login.
 */
public class ConfigResult {
    public ResourceConfig resource;
    public List<Emotion> expressions;
    public String sensitiveWord;
    public ChatConfig chatConfig;
    public UserSetting userSetting;
    /**
     * Bit mask of the VIP settings shown: 1 number, 2 avatar frame, 4 chat bubble.
     */
    public int vipSettingView;
    public long reportInterval;
    public int blacklist;
    public int messageReport;
    /**
     * How long messages are kept, in milliseconds.
     */
    public long messageKeepTime;
    public int imSwitch = 1;
    public int langChannelSwitch;
    public int privateChatPreview = 1;

    /**
     * Zip URLs of the resource packs.
     */
    public static class ResourceConfig {
        public String avatar;
        public String avatarTheme;
        public String vip;
        public String chat;
    }

    /**
     * One sticker pack: its name and zip URL.
     */
    public static class Emotion {
        public String name;
        public String url;
    }

    public static class ChatConfig {
        public int voice;
        public String voiceMinLevel;
        public String textMinLevel;
        /**
         * Seconds between two private messages.
         */
        public long sendInterval;
    }

    public static class UserSetting {
        public int transaction;
        public int voice;
        public int push;
        public int vipLevel;
        public int avatarTheme;
        public int chatTheme;
    }
}
