package com.ixriza.im.chat.ui.conversation;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixriza.chat.R;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.audio.AudioSDK;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.widget.IMEditText;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;

import java.util.List;

/**
 * The input row of the open conversation: a text box with its send button, and a hold-to-talk
 * button for voice. In landscape the text box is an IMEditText, which types in an overlay with its
 * own send button. Sending is refused while the user is muted or below the level the chat needs.
 */
public class ConversationInputPanel extends LinearLayout {

    public interface CanSendListener {
        boolean canSend();
    }

    private EditText editText;
    private View sendButton;
    private View voiceButton;
    private Conversation conversation;
    private final AudioSDK audioSDK = new AudioSDK();

    private final CanSendListener canSendListener = this::canSendText;

    public ConversationInputPanel(Context context) {
        this(context, null);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true);
        editText = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.btn_send);
        voiceButton = findViewById(R.id.btn_voice);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) Config.SEND_TEXT_MESSAGE_MAX_LONGTH)});
        sendButton.setOnClickListener(v -> sendText());
        if (editText instanceof IMEditText) {
            ((IMEditText) editText).setCanSendListener(canSendListener);
            ((IMEditText) editText).setSendListener(this::sendText);
        }
        voiceButton.setOnTouchListener(this::onVoiceTouch);
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        voiceButton.setVisibility(AllowSendMessageManager.getInstance().isAllowSendVoice() ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Hides the landscape overlay and ends a recording that is still running.
     */
    public void closeInput() {
        if (editText instanceof IMEditText) {
            ((IMEditText) editText).hide();
        }
        if (IxriZaMsgVoice.isCapturing()) {
            audioSDK.cancelRecord();
        }
    }

    private boolean canSendText() {
        if (ForbidInstance.getInstance().isForbid()) {
            return false;
        }
        boolean allowed;
        UserInfo me = ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), false);
        if (conversation.type == Conversation.ConversationType.Group) {
            allowed = AllowSendMessageManager.getInstance().textMinLevelWithGroup(ChatManager.Instance().getGroupInfo(conversation.target, false), me);
        } else {
            allowed = AllowSendMessageManager.getInstance().textMinLevelWithSingle(me);
        }
        if (!allowed) {
            ToastUtil.showToastShort(getContext(), getContext().getString(R.string.sdk_im_low_level_info));
        }
        return allowed;
    }

    /**
     * Sends the typed text. The sender's row shows it with sensitive words masked (sensContent);
     * a text that had some is reported.
     */
    void sendText() {
        if (conversation == null) {
            return;
        }
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (TextUtils.isEmpty(text) || !canSendText()) {
            return;
        }
        TextMessageContent content = new TextMessageContent();
        content.content = text;
        List<Object> replaced = SensitiveManager.getInstance().replaceSensitiveWords(text);
        Message message = ChatManager.Instance().sendMessage(conversation, content);
        message.sensContent = (String) replaced.get(0);
        String words = (String) replaced.get(1);
        if (!TextUtils.isEmpty(words)) {
            DataReportUtil.reportSensitiveWord(ChatManager.Instance().getUserId(), message.messageId, words,
                    conversation.type, conversation.target, text);
        }
        editText.getText().clear();
    }

    /**
     * Press to record, release to send; a recording that reaches its longest length stops and is
     * sent on its own.
     */
    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (conversation == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (canSendText()) {
                    audioSDK.startRecord(new AudioSDK.OnCaptureListener() {
                        @Override
                        public void onProgress(float amplitude, int time) {
                        }

                        @Override
                        public void onCaptureAutoStop(String savePath, int voiceDuration) {
                            sendVoice(savePath, voiceDuration);
                        }

                        @Override
                        public void onFailed(int type) {
                        }
                    });
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (IxriZaMsgVoice.isCapturing()) {
                    String path = audioSDK.stopRecord();
                    sendVoice(path, IxriZaMsgVoice.getDuration(path));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                audioSDK.cancelRecord();
                return true;
            default:
                return true;
        }
    }

    /**
     * Uploads the recording to the voice server; the message carries the file id the server
     * gives (remoteUrl) and the local recording id, so the sender plays it without a download.
     */
    private void sendVoice(final String path, final int duration) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Conversation target = conversation;
        IxriZaMsgVoice.upload(path, new MsgVoiceCallback.OnCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String fileId, String newFileId) {
                if (!isSuccess || TextUtils.isEmpty(newFileId)) {
                    return;
                }
                SoundMessageContent content = new SoundMessageContent();
                content.localPath = path;
                content.remoteUrl = newFileId;
                content.duration = duration;
                ChatManager.Instance().sendMessage(target, content);
            }
        });
    }
}
