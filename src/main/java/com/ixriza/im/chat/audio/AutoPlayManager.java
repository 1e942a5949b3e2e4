/*
 * Plays a chat's voice messages one at a time and can then go on to the next unplayed message in
 * its list. Callers fill the ordered list mAry with clear, addPlay and autoPlayMessagesAddAtHead,
 * and send taps through clickPlayMessage. That method picks a message, and autoDownAndPlayWithAry
 * plays its local file or downloads it first. The end callback in startPlay then calls
 * autoNextDownAndPlay to chain to the next message. The message in flight, the continue flag and
 * the list are shared state across these steps, and each change to a message's isPlaying or
 * isDownloading goes to the listeners through notifyUIItem.
 */
package com.ixriza.im.chat.audio;

import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import java.util.ArrayList;
import java.util.List;

public class AutoPlayManager {
    /**
     * Ordered candidates for chained playback; the chain only moves from a message to the entry
     * right after it, so list order is play order.
     */
    private List<UiMessage> mAry;
    //正在播放 下载的消息
    private UiMessage currentPlayUiMessage;
    //表示当前播放的消息还可以自动连播 false 不能连播
    private boolean isCanAutoContinueNextPlay;
    /**
     * Listeners that get every UI-state change; addNotifyListener skips one that is already
     * registered, so no listener is called twice.
     */
    private List<IAutoPlayNotifyUiUpdate> mNotifyListeners;

    public void addNotifyListener(IAutoPlayNotifyUiUpdate ui) {
        if (!mNotifyListeners.contains(ui)) {
            mNotifyListeners.add(ui);
        }
    }

    public void removerNotifyListener(IAutoPlayNotifyUiUpdate ui) {
        if (mNotifyListeners.contains(ui)) {
            mNotifyListeners.remove(ui);
        }
    }

    private AutoPlayManager() {
        isCanAutoContinueNextPlay = false;
        mNotifyListeners = new ArrayList<>();
        mAry = new ArrayList<>();
        currentPlayUiMessage = null;
    }

    /**
     * 从头部,数组添加消息 ，添加的消息是一个newlist
     */
    public void autoPlayMessagesAddAtHead(List<UiMessage> newlist) {
        if (newlist != null && newlist.size() > 0) {
            // Inserting at index 0 shifts every existing index, which is why autoNextDownAndPlay
            // looks the position up again with indexOf instead of trusting the index saved when
            // playback began.
            mAry.addAll(0, newlist);
        }

    }

    /**
     * 在后面添加一条消息
     *
     * @param message
     */
    public void addPlay(UiMessage message) {
        mAry.add(message);
    }

    public static AutoPlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isEmpty() {
        return mAry.isEmpty();
    }


    /**
     * Stops the player, forgets the message in flight and empties the list; unlike stopPlay it
     * does not reset that message's flags or notify listeners.
     */
    public void clear() {
        try {
            IxriZaMsgVoice.stopPlay();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        currentPlayUiMessage = null;
        if (!mAry.isEmpty()) {
            mAry.clear();
        }
        isCanAutoContinueNextPlay = false;

    }

    public void clear(List<UiMessage> newlist) {
        try {
            // clear() runs first, so the new entries become the whole list; a null or empty list
            // leaves it empty.
            clear();
            if (newlist != null && newlist.size() > 0) {
                mAry.addAll(newlist);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void setCanAutoContinueNextPlay(boolean isCanAutoContinueNextPlay) {
        this.isCanAutoContinueNextPlay = isCanAutoContinueNextPlay;

    }

    /**
     * 点击事件，获得点击消息的播放数组时间，调用点击播放
     */
    public boolean clickPlayMessage(UiMessage message) {
        // Looks for the tapped message in the list by messageId, scanning from the end; an id of 0
        // or less never matches. Returns true only when it is found there. Found and unplayed: the
        // current message stops and this one plays with its index, so chaining may follow. Found
        // and already played: a tap on the message in flight only stops it, and any other message
        // plays with index -1, which blocks chaining. Not found: any current message stops and,
        // unless it has the same id, the tapped one plays alone.
        UiMessage aryUIMessage = null;
        int indexWithAry = -1;
        if (!mAry.isEmpty()) {
            for (int i = mAry.size() - 1; i >= 0; i--) {
                UiMessage find = mAry.get(i);
                if (message.message.messageId > 0 && message.message.messageId == find.message.messageId) {
                    aryUIMessage = find;
                    indexWithAry = i;
                    break;
                }
            }
        }
        if (aryUIMessage != null) {
            if (aryUIMessage.message.status != MessageStatus.Played) {
                isCanAutoContinueNextPlay = true;
                //1.降当前的语音，在此停止
                if (currentPlayUiMessage != null) {
                    currentPlayUiMessage.isDownloading = false;
                    currentPlayUiMessage.isPlaying = false;
                    notifyUIItem(currentPlayUiMessage);
                    IxriZaMsgVoice.stopPlay();
                    currentPlayUiMessage = null;
                }
                autoDownAndPlayWithAry(aryUIMessage, indexWithAry);
            } else {
                isCanAutoContinueNextPlay = true;

                if (currentPlayUiMessage != null) {
                    currentPlayUiMessage.isPlaying = false;
                    currentPlayUiMessage.isDownloading = false;
                    notifyUIItem(currentPlayUiMessage);
                    IxriZaMsgVoice.stopPlay();
                    // A second tap on the message in flight acts as stop: nothing new starts and
                    // chaining is switched off.
                    if (currentPlayUiMessage.equals(aryUIMessage)) {
                        currentPlayUiMessage = null;
                        isCanAutoContinueNextPlay = false;
                    } else {//播放的是另外一个点击题
                        currentPlayUiMessage = null;
                        isCanAutoContinueNextPlay = true;
                        autoDownAndPlayWithAry(aryUIMessage, -1);

                    }


                } else {
                    isCanAutoContinueNextPlay = true;
                    autoDownAndPlayWithAry(aryUIMessage, -1);

                }

            }
            return true;
        } else {
            // Not in the list, so there is no position to continue from and chaining is off in
            // both branches.
            if (currentPlayUiMessage != null) {
                currentPlayUiMessage.isPlaying = false;
                currentPlayUiMessage.isDownloading = false;
                IxriZaMsgVoice.stopPlay();
                notifyUIItem(currentPlayUiMessage);
                isCanAutoContinueNextPlay = false;
                if (message.message.messageId != currentPlayUiMessage.message.messageId) {
                    currentPlayUiMessage = null;
                    downAndPlayClickUiMessageWithNoAry(message);
                } else {
                    currentPlayUiMessage = null;
                }

            } else {
                isCanAutoContinueNextPlay = false;
                downAndPlayClickUiMessageWithNoAry(message);
            }


        }
        return false;

    }

    /**
     * Makes the message current and marks it Played, both in memory and through ChatManager,
     * before any sound starts, so getNextPlayUiMessageIndexWithAry will not pick it again. An
     * existing local file plays at once; otherwise the item shows isDownloading and the file is
     * fetched from remoteUrl. indexWithAry goes on to startPlay, where -1 stops the chain once
     * playback ends.
     */
    private void autoDownAndPlayWithAry(UiMessage message, int indexWithAry) {
        if (message == null) {
            return;
        }
        currentPlayUiMessage = message;
        //1.判断是否是本地播放
        final SoundMessageContent content = (SoundMessageContent) message.message.content;
        final UiMessage uiMessage = message;
        final String localRecIdentifier = content.localPath;
        boolean isLocalFile = isLocalRecIdFileExit(localRecIdentifier);
        if (isLocalFile) {
            //播放本地
            uiMessage.message.status = MessageStatus.Played;
            ChatManager.Instance().setMediaMessagePlayed(uiMessage.message.messageId);
            startPlay(localRecIdentifier, uiMessage, indexWithAry);

        } else {
            uiMessage.message.status = MessageStatus.Played;
            ChatManager.Instance().setMediaMessagePlayed(uiMessage.message.messageId);

            //从网络下载
            uiMessage.isDownloading = true;
            notifyUIItem(uiMessage);
            final String imagePath = content.remoteUrl;
            final String remoteRecIdentifierLog = "remoteRecIdentifier=" + imagePath;
            if (!TextUtils.isEmpty(imagePath)) {
                IxriZaMsgVoice.download(imagePath, new MsgVoiceCallback.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, String file, String errorInfo) {
                        uiMessage.isDownloading = false;
                        uiMessage.progress = 100;
                        // The download finishes later; if another message became current in the
                        // meantime, this result only clears the old item's playing state and
                        // starts no sound.
                        if (uiMessage.equals(currentPlayUiMessage)) {//下载的是当前点击消息

                            if (isSuccess && !TextUtils.isEmpty(file)) {//下载成功
                                // Saving the path means the next play of this message takes the
                                // local branch and skips the download.
                                content.localPath = file;
                                startPlay(file, uiMessage, indexWithAry);
                            } else {//下载失败
                                uiMessage.isPlaying = false;
                                notifyUIItem(uiMessage);
                                currentPlayUiMessage = null;
                                isCanAutoContinueNextPlay = false;

                                try {
                                    ToastUtil.showToastShort(ChatManager.getgContext(), R.string.sdk_im_voice_download_fail_info);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {//不是当前消息，直接跳过，不做任何动作
                            uiMessage.isPlaying = false;
                            notifyUIItem(uiMessage);

                        }


                    }
                });


            } else {
                // With no remote URL there is nothing to fetch: the message stays marked Played,
                // nothing plays and no error is shown.
                uiMessage.isDownloading = false;
                notifyUIItem(uiMessage);
                currentPlayUiMessage = null;

            }
        }


    }

    private void startPlay(String file, final UiMessage uiMessage, final int indexWithAry) {
        // The listener's status -1 is treated as the end of playback: the item goes idle, current
        // is cleared, and the next message is tried.
        uiMessage.isPlaying = true;
        notifyUIItem(uiMessage);

        IxriZaMsgVoice.playOrStop(file, new MsgVoiceCallback.OnProgressListener() {
            @Override
            public void onProgress(float progressValue, int status) {
                //播放结束
                if (status == -1) {
                    uiMessage.isPlaying = false;
                    notifyUIItem(uiMessage);
                    currentPlayUiMessage = null;
                    //自动连播 ，连播下一条
                    autoNextDownAndPlay(uiMessage, indexWithAry);
                }

            }
        });

    }


    private boolean isLocalRecIdFileExit(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return false;
        } else {
            return IxriZaMsgVoice.isLocalExist(identifier);
        }
    }

    /**
     * isSmoothScroll is reset on the item before it is passed to each listener in registration
     * order.
     */
    private void notifyUIItem(UiMessage uiMessage) {
        uiMessage.isSmoothScroll = false;
        for (IAutoPlayNotifyUiUpdate listener : mNotifyListeners) {
            listener.autoPlayNotifyUI(uiMessage);
        }

    }

    /**
     * Chains only when index is 0 or more, the user's auto-play setting is on and
     * isCanAutoContinueNextPlay is still true. Example: five messages, the finished one now at 2
     * and entry 3 not Played, so entry 3 plays. If entry 3 is already Played, the chain ends there
     * and does not skip ahead.
     */
    private void autoNextDownAndPlay(UiMessage uiMessage, int index) {
        //获得下一条播放消息
        if (index < 0) {
            return;
        }
        // Recomputed because head insertions may have moved the message; if it was removed,
        // indexOf gives -1 and the next-index lookup returns -1.
        index = mAry.indexOf(uiMessage);
        if (UserSettingManager.getInstance().isAutoPlayAudio() && isCanAutoContinueNextPlay) {
        } else {
            return;
        }
        int nextIndex = getNextPlayUiMessageIndexWithAry(uiMessage, index);
        final String nextIndexWithAryLog = "nextIndexWithAry:=" + nextIndex;
        if (nextIndex < 0) {
            return;

        }
        UiMessage nextPlay = get(nextIndex);
        if (nextPlay == null) {
            return;
        }

        //开始自动下载和播放
        autoDownAndPlayWithAry(nextPlay, nextIndex);


    }

    /**
     * Returns null for a negative index or an empty list, and swallows an out-of-range index, so
     * callers only need to test for null.
     */
    private UiMessage get(int index) {
        UiMessage uiMessage = null;
        if (index < 0) {
            return null;
        }
        try {
            if (!mAry.isEmpty()) {
                uiMessage = mAry.get(index);
            }

        } catch (Throwable e) {
            final String indexLog = "exception :mAry.get" + index;
            e.printStackTrace();
        }
        return uiMessage;
    }

    private int getNextPlayUiMessageIndexWithAry(UiMessage uiMessage, int index) {
        // Only the entry right after index is considered. Example: size 5 and index 4 give -1,
        // since 5 - 1 <= 4.
        if (mAry.size() - 1 <= index || index < 0) {
            return -1;
        }
        UiMessage nextMessage = get(index + 1);
        if (nextMessage == null) {
            return -1;
        }

        if (nextMessage.message.status != MessageStatus.Played) {
            return index + 1;
        }
        return -1;
    }

    private void downAndPlayClickUiMessageWithNoAry(UiMessage uiMessage) {
        autoDownAndPlayWithAry(uiMessage, -1);

    }

    public void capture() {
    }

    /**
     * Stops the sound and resets the item in flight so listeners see it idle; chaining is turned
     * off, so autoNextDownAndPlay will not continue from here.
     */
    public void stopPlay() {
        try {
            IxriZaMsgVoice.stopPlay();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (currentPlayUiMessage != null) {
            currentPlayUiMessage.isDownloading = false;
            currentPlayUiMessage.isPlaying = false;
            notifyUIItem(currentPlayUiMessage);
            currentPlayUiMessage = null;
        }
        isCanAutoContinueNextPlay = false;

    }

    /**
     * Implemented by UI code that redraws a single message item when its playing or downloading
     * state changes.
     */
    public interface IAutoPlayNotifyUiUpdate {
        void autoPlayNotifyUI(UiMessage uiMessage);
    }

    private static final class SingletonHolder {
        private static final AutoPlayManager INSTANCE = new AutoPlayManager();
    }

    public boolean isCurrentPlayUiMessage() {
        return currentPlayUiMessage != null;
    }
}
