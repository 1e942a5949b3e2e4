package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupMember;

import java.util.List;

public interface OnGroupMembersUpdateListener {
    void onGroupMembersUpdate(String groupId, List<GroupMember> members);
}
