package com.ixriza.im.client.message;

/**
 * The game's data about a user, sent as JSON in UserInfo.extra.
 */
public class GameExtra {
    public String level;
    public String avatar;
    public String avatarThemeId;
    public String customAvatar;
    public String chatThemeId;
    public String name;
    public int switchVipChatThemeId;
}
