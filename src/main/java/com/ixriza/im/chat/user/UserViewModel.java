package com.ixriza.im.chat.user;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnUserInfoUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Users as the screens show them; user info the chat server sends later (for users asked for while
 * still unknown) comes through userInfoLiveData.
 */
public class UserViewModel extends ViewModel implements AppScopeViewModel, OnUserInfoUpdateListener {

    private final MutableLiveData<List<UserInfo>> userInfoLiveData = new MutableLiveData<>();

    public UserViewModel() {
        ChatManager.Instance().addUserInfoUpdateListener(this);
    }

    public MutableLiveData<List<UserInfo>> userInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * One entry per uid, in order; a user not known yet is a placeholder until the server answers.
     */
    public List<UserInfo> getUserInfos(List<String> uids) {
        List<UserInfo> userInfos = new ArrayList<>();
        for (String uid : uids) {
            userInfos.add(ChatManager.Instance().getUserInfo(uid, false));
        }
        return userInfos;
    }

    public String getUserDisplayName(UserInfo userInfo) {
        return ChatManager.Instance().getUserDisplayName(userInfo);
    }

    @Override
    public void onUserInfoUpdate(List<UserInfo> userInfos) {
        userInfoLiveData.setValue(userInfos);
    }

    @Override
    protected void onCleared() {
        ChatManager.Instance().removeUserInfoUpdateListener(this);
    }
}
