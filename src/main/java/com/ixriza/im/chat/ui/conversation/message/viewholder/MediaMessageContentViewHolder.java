package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

/**
 * A message whose content is a file fetched on demand (voice); subclasses draw it from the
 * UiMessage's download and play state.
 */
public abstract class MediaMessageContentViewHolder extends NormalMessageContentViewHolder {

    public MediaMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        this.message = message;
    }
}
