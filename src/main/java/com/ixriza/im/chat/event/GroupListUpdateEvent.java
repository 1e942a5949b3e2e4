package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * The user's group list as the chat server last sent it.
 */
public class GroupListUpdateEvent {
    public List<GroupInfo> groupInfoList;

    public GroupListUpdateEvent(List<GroupInfo> groupInfoList) {
        this.groupInfoList = groupInfoList;
    }
}
