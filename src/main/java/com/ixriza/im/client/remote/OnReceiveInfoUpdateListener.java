package com.ixriza.im.client.remote;

public interface OnReceiveInfoUpdateListener {
    void onReceiveJoinGroup(String groupId);

    void onReceiveQuitGroup(String groupId);

    void onBannedStatus(String status);

    void onReceivePullGroupMember(String groupId);

    /**
     * type 0 is a user, 1 a group.
     */
    void onReceiveInfoUpdate(int type, String groupId);

    void onShareMessageSendFailure(int errorCode, String targetId, int conversationType);
}
