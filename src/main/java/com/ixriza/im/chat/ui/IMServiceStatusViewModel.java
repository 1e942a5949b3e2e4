package com.ixriza.im.chat.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;

/**
 * Tells the screens whether the IM client is up: true once it is connected to the chat server
 * (status 1), false on any other status.
 */
public class IMServiceStatusViewModel extends ViewModel implements AppScopeViewModel, OnConnectionStatusChangeListener {

    private final MutableLiveData<Boolean> imServiceStatusLiveData = new MutableLiveData<>();

    public IMServiceStatusViewModel() {
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    public MutableLiveData<Boolean> imServiceStatusLiveData() {
        return imServiceStatusLiveData;
    }

    /**
     * Posts the client's state now: it is up while it holds a session (a user that connect was
     * given and no disconnect cleared); later changes come from the connection status.
     */
    public void getImServiceServiceConnected() {
        imServiceStatusLiveData.postValue(ChatManager.Instance().getUserId() != null);
    }

    @Override
    public void onConnectionStatusChange(int status) {
        imServiceStatusLiveData.postValue(status == 1);
    }
}
