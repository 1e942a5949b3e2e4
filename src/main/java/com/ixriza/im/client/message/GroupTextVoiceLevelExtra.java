package com.ixriza.im.client.message;

/**
 * A group's sending rules: levels needed to send text or voice and the interval in seconds.
 */
public class GroupTextVoiceLevelExtra {
    public String bizType;
    public String bizTypeName;
    public String textMinLevel;
    public String voiceMinLevel;
    public int sendInterval;
}
