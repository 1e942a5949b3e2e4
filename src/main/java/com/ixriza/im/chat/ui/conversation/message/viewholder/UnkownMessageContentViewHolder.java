/*
 * Shows a fixed placeholder for messages whose content type is UnknownMessageContent and ignores
 * the message's own data. findView binds the single text view, and the context menu adds only a
 * localized Report title on top of the parent class.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.UnknownMessageContent;

/**
 * 未知消息（无法识别的消息）
 */
@EnableContextMenu
@MessageContentType({UnknownMessageContent.class})
public class UnkownMessageContentViewHolder extends NormalMessageContentViewHolder {

    TextView contentTextView;

    public UnkownMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    // Only the Report tag gets a title here; other tags defer to NormalMessageContentViewHolder.
    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_opration_report_linkbutton);
        } else {
            return super.contextMenuItemTitle(message, tag);
        }
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    // Every message gets the same hard-coded string; nothing from the UiMessage is read.
    @Override
    public void onBind(UiMessage message) {
        contentTextView.setText("unknown message");
    }
}
