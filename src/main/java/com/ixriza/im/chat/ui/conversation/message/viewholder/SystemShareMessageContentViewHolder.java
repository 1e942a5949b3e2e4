package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.game.CallGameProxy;

/**
 * Something the game shares in the name of the system, as a centred notice; a tap hands its data
 * back to the game like a share.
 */
@MessageContentType(SystemShareMessageContent.class)
public class SystemShareMessageContentViewHolder extends NotificationMessageContentViewHolder {
    TextView systemNoticeTextView;

    public SystemShareMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        systemNoticeTextView = itemView.findViewById(R.id.systemNoticeTextView);
        systemNoticeTextView.setOnClickListener(v -> CallGameProxy.getInstance().selectMessageItem(((SystemShareMessageContent) message.message.content).extra));
    }

    @Override
    public void onBind(UiMessage message) {
        systemNoticeTextView.setText(((SystemShareMessageContent) message.message.content).getContent());
    }
}
