package com.ixriza.im.chat.ui.conversation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.audio.AutoPlayManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.remote.ChatManager;

/**
 * The open conversation's row updates. Message view holders post a changed row here (translation,
 * playback); the screen observes messageUpdateLiveData and rebinds that row.
 */
public class ConversationViewModel extends ViewModel implements AutoPlayManager.IAutoPlayNotifyUiUpdate {

    private final MutableLiveData<UiMessage> messageUpdateLiveData = new MutableLiveData<>();

    public ConversationViewModel() {
        AutoPlayManager.getInstance().addNotifyListener(this);
    }

    public LiveData<UiMessage> messageUpdateLiveData() {
        return messageUpdateLiveData;
    }

    /**
     * Each update is set on the main thread one by one, so that none is merged away the way
     * postValue merges values set in quick succession.
     */
    public void postMessageUpdate(UiMessage message) {
        ChatManager.Instance().getMainHandler().post(() -> messageUpdateLiveData.setValue(message));
    }

    /**
     * Plays the voice message, or stops it when it is the one playing; AutoPlayManager reports
     * the row changes back through autoPlayNotifyUI.
     */
    public void clickPlayAudio(UiMessage message) {
        AutoPlayManager.getInstance().clickPlayMessage(message);
    }

    @Override
    public void autoPlayNotifyUI(UiMessage uiMessage) {
        postMessageUpdate(uiMessage);
    }

    @Override
    protected void onCleared() {
        AutoPlayManager.getInstance().stopPlay();
        AutoPlayManager.getInstance().removerNotifyListener(this);
    }
}
