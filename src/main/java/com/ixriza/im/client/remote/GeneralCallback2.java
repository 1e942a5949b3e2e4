package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

public interface GeneralCallback2 {
    void onSuccess(List<GroupInfo> groupInfos);

    void onFail(int errorCode);
}
