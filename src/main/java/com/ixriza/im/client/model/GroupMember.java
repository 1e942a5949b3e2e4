package com.ixriza.im.client.model;

public class GroupMember {
    public String groupId;
    public String memberId;
    public String alias;
}
