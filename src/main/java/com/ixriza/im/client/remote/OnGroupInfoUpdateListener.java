package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

public interface OnGroupInfoUpdateListener {
    void onGroupInfoUpdate(List<GroupInfo> groupInfos);
}
