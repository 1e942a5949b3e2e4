/*
 * Turns ChatManager's group callbacks into LiveData that UI code can observe, and passes group and
 * user lookups straight through to ChatManager. The constructor registers this object as both a
 * group-info listener and a group-members listener. onCleared removes both registrations. Each
 * update callback pushes the received list into its own MutableLiveData, which observers get
 * through the two accessor methods.
 */
package com.ixriza.im.chat.ui.group;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.GroupMember;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener;
import com.ixriza.im.client.remote.OnGroupMembersUpdateListener;

import java.util.List;

public class GroupViewModel extends ViewModel implements AppScopeViewModel, OnGroupInfoUpdateListener, OnGroupMembersUpdateListener {
    private MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData = new MutableLiveData<>();
    private MutableLiveData<List<GroupMember>> groupMembersUpdateLiveData = new MutableLiveData<>();
    /**
     * Each new instance adds its own pair of listeners, which stay registered until onCleared
     * runs.
     */
    public GroupViewModel() {
        ChatManager.Instance().addGroupInfoUpdateListener(this);
        ChatManager.Instance().addGroupMembersUpdateListener(this);
    }

    @Nullable
    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        return ChatManager.Instance().getGroupInfo(groupId, refresh);
    }

    public GroupMember getGroupMember(String groupId, String memberId) {
        return ChatManager.Instance().getGroupMember(groupId, memberId);
    }

    /**
     * groupId is not consulted, so the name comes from the user's profile alone, read with refresh
     * false. A user named "Ann" gives "Ann"; a missing user or an empty name gives "".
     */
    public String getGroupMemberDisplayName(String groupId, String memberId) {
        String displayName = "";
        UserInfo userInfo = ChatManager.Instance().getUserInfo(memberId, false);
        if(userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
            displayName = userInfo.name;
        }
        return displayName;
    }

    @Override
    protected void onCleared() {
        ChatManager.Instance().removeGroupInfoUpdateListener(this);
        ChatManager.Instance().removeGroupMembersUpdateListener(this);
    }

    public MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData() {
        return groupInfoUpdateLiveData;
    }

    public MutableLiveData<List<GroupMember>> groupMembersUpdateLiveData() {
        return groupMembersUpdateLiveData;
    }

    @Override
    public void onGroupInfoUpdate(List<GroupInfo> groupInfos) {
        if(groupInfoUpdateLiveData != null) {
            // LiveData.setValue must run on the main thread, so ChatManager has to deliver this
            // callback there.
            groupInfoUpdateLiveData.setValue(groupInfos);
        }
    }

    @Override
    public void onGroupMembersUpdate(String groupId, List<GroupMember> members) {
        // Null or empty member lists are dropped, so observers keep the last list. groupId does
        // not go into the LiveData, so an observer cannot tell which group a list belongs to.
        if(groupMembersUpdateLiveData != null && members != null && !members.isEmpty()) {
            groupMembersUpdateLiveData.setValue(members);
        }
    }
}
