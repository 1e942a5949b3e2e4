package com.ixriza.im.client.model;

import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;

public class GroupInfo {
    public String target;
    public String name;
    public String portrait;
    public boolean isDefault;
    public GroupTextVoiceLevelExtra groupTextVoiceLevelExtra;
}
