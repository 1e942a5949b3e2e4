/*
 * Stores chat settings in one private SharedPreferences file named by KEY_CONFIG, and keeps them
 * per user by putting the current gameUid in front of every key. One lazily built instance holds
 * the preferences. Each typed getter and putter runs the caller's plain key through buildKey
 * before touching storage, so callers pass the bare constants defined here. When nothing is
 * stored, getters return a fixed fallback, and UserSettingManager relies on that -1 to tell "never
 * saved" from a saved choice. The constructor opens the file through ChatManager's context, so
 * that context must be available before the first getInstance call.
 */
package com.ixriza.im.chat.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.client.remote.ChatManager;

public class SpManager {

    /**
     * This field is volatile so that the double-checked creation in getInstance gives other
     * threads a fully built instance.
     */
    private static volatile SpManager mInstance;

    public final static String KEY_CONFIG = "config";
    /**
     * 进入的会话的分组
     */
    public final static String KEY_CURRENT_CONVERSATION_GROUP = "converation_group";
    public final static String KEY_CURRENT_CONVERATION_TYPE = "converation_type";
    public final static String KEY_CURRENT_CONVERATION_TARGET = "converation_target";
    public final static String KEY_CURRENT_CONVERATION_BIZTYPE = "converation_bizType";
    /**
     * 最后一条预览会话
     */
    public final static String SP_KEY_LAST_PREVIEW_CONVERSATION = "last_conversation";

    public final static String KEY_SENSITIVE = "sensitiveword";                         // 敏感词
    public final static String KEY_EMOTIONS = "emotions";                               // 表情

    public final static String KEY_CHAT = "chat";                                       // 私聊权限
    public final static String KEY_VIP = "vip";                                         // Vip 设置权限
    public final static String KEY_AVATAR = "avatar";                                   // 头像权限
    public final static String KEY_AVATARTHEME = "avatarTheme";                         // 头像边框权限
    public final static String KEY_DIFF_SERVER_TIME = "diff_server_time";               // 服务器时间差值

    public final static String KEY_CHAT_VOICE_MINLEVEL = "chat_voice_minLevel";         // 语音消息最低等级权限
    public final static String KEY_CHAT_VOICE = "chat_voice";                            // 语音消息权限
    public final static String KEY_CHAT_TEXT_MINLEVEL = "chat_text_minLevel";           // 消息最低等级权限
    public final static String KEY_REVIEW_STATUS = "review_status";                     // 聊天审核状态

    public final static String KEY_USERSETTING_TRANSACTION = "setting_transaction";     // 消息翻译权限
    public final static String KEY_USERSETTING_AUDIO = "setting_audio";                 // 语音消息自动播放
    public final static String KEY_USERSETTING_PUSH = "setting_push";                   // 消息免打扰权限
    public final static String KEY_USERSETTING_VIP_AVATAR_THEME = "setting_vip_avatarTheme";       // VIP 头像边框权限
    public final static String KEY_USERSETTING_VIP_CHAT_THEME = "setting_vip_chatTheme";           // VIP 对话框权限
    public final static String KEY_USERSETTING_VIP_LEVEL = "setting_vipLevel";                     // VIP 等级身份权限

    private SharedPreferences mSp;

    /**
     * The first check runs without a lock for the common case. The second runs under the class
     * lock, so two threads racing on first use create only one instance.
     */
    public static SpManager getInstance() {

        if (mInstance == null) {
            synchronized (SpManager.class) {
                if (mInstance == null) {
                    mInstance = new SpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The preferences are opened from the application context that ChatManager provides, so first
     * use depends on ChatManager having been set up.
     */
    private SpManager() {
        mSp = ChatManager.getgContext().getApplicationContext().getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    // 以 gameUid 作为前缀，区分不同用户的配置
    private String buildKey(String key) {
        // The gameUid is read on every call, not cached, so after a user switch the same constant
        // addresses that user's entry; for example, gameUid 1001 and key "chat" give "1001_chat".
        StringBuffer builder = new StringBuffer();
        builder.append(IMParameter.getInstance().getGameUid()).append("_").append(key);
        return builder.toString();
    }

    /**
     * Returns -1 when the key has no stored value, so a caller cannot tell a stored -1 from an
     * absent one.
     */
    public int getIntValue(String key) {
        key = buildKey(key);
        return mSp.getInt(key, -1);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * get that follows sees the new value.
     */
    public void putIntApply(String key, int value) {
        key = buildKey(key);
        mSp.edit().putInt(key, value).apply();
    }

    public long getLongValue(String key) {
        key = buildKey(key);
        return mSp.getLong(key, -1L);
    }

    public void putLongApply(String key, long value) {
        key = buildKey(key);
        mSp.edit().putLong(key, value).apply();
    }

    /**
     * A missing string reads as an empty string, not null.
     */
    public String getValue(String key) {
        key = buildKey(key);
        return mSp.getString(key, "");
    }

    /**
     * All five values go through one editor and one apply, so they land together. The push setting
     * is not among them; callers write it separately.
     */
    public void putIntUserSetting(int transaction, int audio, int vipLevel, int vipAvatarTheme, int vipChatTheme) {
        mSp.edit()
                .putInt(buildKey(KEY_USERSETTING_TRANSACTION), transaction)
                .putInt(buildKey(KEY_USERSETTING_AUDIO), audio)
                .putInt(buildKey(KEY_USERSETTING_VIP_LEVEL), vipLevel)
                .putInt(buildKey(KEY_USERSETTING_VIP_AVATAR_THEME), vipAvatarTheme)
                .putInt(buildKey(KEY_USERSETTING_VIP_CHAT_THEME), vipChatTheme)
                .apply();
    }

    public void putStringApply(String key, String value) {
        key = buildKey(key);
        mSp.edit().putString(key, value).apply();
    }

    /**
     * commit writes to disk before returning, which blocks the calling thread, and its success
     * flag is discarded here.
     */
    public void putStringCommit(String key, String value) {
        key = buildKey(key);
        mSp.edit().putString(key, value).commit();
    }

    /**
     * A missing flag reads as false.
     */
    public boolean getBoolean(String key) {
        key = buildKey(key);
        return mSp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        key = buildKey(key);
        mSp.edit().putBoolean(key, value).apply();
    }

    /**
     * Exposes the raw preferences. Keys written through this class carry the gameUid_ prefix, so a
     * direct read must build the same prefixed key.
     */
    public SharedPreferences getSp() {
        return mSp;
    }
}
