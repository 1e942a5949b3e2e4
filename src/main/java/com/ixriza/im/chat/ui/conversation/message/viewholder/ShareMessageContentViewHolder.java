package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.game.CallGameProxy;

/**
 * Something shared from the game, in the text bubble: its title is shown, and a tap hands its
 * data back to the game (CallGameProxy.selectMessageItem), which hides the chat.
 */
@MessageContentType(ShareMessageContent.class)
public class ShareMessageContentViewHolder extends NormalMessageContentViewHolder {
    RelativeLayout rv_item_text_backgroud;
    TextView contentTextView;

    public ShareMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        rv_item_text_backgroud = itemView.findViewById(R.id.rv_item_text_backgroud);
        contentTextView = itemView.findViewById(R.id.contentTextView);
        contentTextView.setOnClickListener(v -> CallGameProxy.getInstance().selectMessageItem(((ShareMessageContent) message.message.content).extra));
    }

    @Override
    public void onBind(UiMessage message) {
        if (message.message.direction == MessageDirection.Receive) {
            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
            contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
        } else {
            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
            contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
        }
        contentTextView.setText(((ShareMessageContent) message.message.content).getContent());
        iv_translation.setVisibility(View.GONE);
    }
}
