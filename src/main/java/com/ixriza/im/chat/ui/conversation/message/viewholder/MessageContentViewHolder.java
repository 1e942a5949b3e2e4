package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.ConversationViewModel;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

/**
 * Base of the message rows. The adapter creates a holder by reflection with this constructor,
 * then calls findView(itemView), so that subclasses can set their own fields first. Long-press
 * menu items are the public methods (View itemView, UiMessage message) marked with
 * MessageContextMenuItem; the three contextMenuItem* methods title, confirm and filter them.
 */
public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    protected IMBaseFragment context;
    protected RecyclerView.Adapter adapter;
    protected UiMessage message;
    protected int position;
    protected ConversationViewModel conversationViewModel;

    public MessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
        // Shared with the screen, which observes the row updates.
        conversationViewModel = new ViewModelProvider(context, new ViewModelProvider.NewInstanceFactory()).get(ConversationViewModel.class);
    }

    /**
     * The adapter's entry point: the message is set before onBind(message) runs.
     */
    public void onBind(UiMessage message, int position) {
        this.message = message;
        this.position = position;
        onBind(message);
    }

    public abstract void onBind(UiMessage message);

    public void findView(View itemView) {
    }

    public String contextMenuItemTitle(UiMessage message, String tag) {
        return "";
    }

    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        return "";
    }

    /**
     * True drops the item from the menu.
     */
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        return false;
    }

    public void onViewRecycled() {
    }
}
