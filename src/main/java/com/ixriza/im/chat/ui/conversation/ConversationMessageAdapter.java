package com.ixriza.im.chat.ui.conversation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageContentViewHolder;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageViewHolderManager;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.widget.DialogOnLongMessageItem;
import com.ixriza.im.chat.ui.widget.PopupWindowList;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the open conversation. The view type is the content's @ContentTag type times two,
 * plus one for a received message; MessageViewHolderManager gives the holder class and its layout
 * for it. Holders with @EnableContextMenu get the long-press menu of their @MessageContextMenuItem
 * methods.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final IMBaseFragment fragment;
    private final List<UiMessage> messages = new ArrayList<>();

    public ConversationMessageAdapter(IMBaseFragment fragment) {
        this.fragment = fragment;
    }

    public List<UiMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<UiMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addMessage(UiMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Rebinds the row of the message (rows are matched by message, so the row keeps its own
     * display state); false when it is not in the list.
     */
    public boolean updateMessage(UiMessage message) {
        int index = messages.indexOf(message);
        if (index < 0) {
            return false;
        }
        notifyItemChanged(index);
        return true;
    }

    public void removeMessage(UiMessage message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        UiMessage message = messages.get(position);
        ContentTag tag = message.message.content.getClass().getAnnotation(ContentTag.class);
        int type = tag == null ? 0 : tag.type();
        return type * 2 + (message.message.direction == MessageDirection.Receive ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageViewHolderManager.MessageViewHolderClassSendAndMessage entry =
                MessageViewHolderManager.getInstance().getMessageContentViewHolder(viewType / 2);
        int layout = entry.layoutRes > 0 ? entry.layoutRes : (viewType % 2 == 1 ? entry.recevieLayout : entry.sendLayout);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MessageContentViewHolder holder;
        try {
            holder = entry.aClass.getConstructor(IMBaseFragment.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(fragment, this, itemView);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + entry.aClass.getName(), e);
        }
        holder.findView(itemView);
        if (entry.aClass.isAnnotationPresent(EnableContextMenu.class)) {
            View.OnLongClickListener longClickListener = v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    showContextMenu(holder, v, messages.get(position));
                }
                return true;
            };
            itemView.setOnLongClickListener(longClickListener);
            setLongClickListener((ViewGroup) itemView, longClickListener);
        }
        return holder;
    }

    /**
     * The press lands on the deepest clickable view (a bubble, a text with a click), so those get
     * the listener too; views that take no clicks are left to pass the press to the row.
     */
    private void setLongClickListener(ViewGroup group, View.OnLongClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isClickable()) {
                child.setOnLongClickListener(listener);
            }
            if (child instanceof ViewGroup) {
                setLongClickListener((ViewGroup) child, listener);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageContentViewHolder) holder).onBind(messages.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((MessageContentViewHolder) holder).onViewRecycled();
    }

    /**
     * The menu items of the holder for this message, by priority, without those the holder
     * filters out.
     */
    List<Method> contextMenuItems(MessageContentViewHolder holder, UiMessage message) {
        List<Method> items = new ArrayList<>();
        for (Method method : holder.getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item != null && !holder.contextMenuItemFilter(message, item.tag())) {
                items.add(method);
            }
        }
        Collections.sort(items, (a, b) -> Integer.compare(a.getAnnotation(MessageContextMenuItem.class).priority(),
                b.getAnnotation(MessageContextMenuItem.class).priority()));
        return items;
    }

    /**
     * A row of items over the message in landscape, a dialog list otherwise.
     */
    private void showContextMenu(MessageContentViewHolder holder, View anchor, UiMessage message) {
        final List<Method> items = contextMenuItems(holder, message);
        if (items.isEmpty()) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (Method method : items) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            String title = holder.contextMenuItemTitle(message, item.tag());
            titles.add(TextUtils.isEmpty(title) ? item.title() : title);
        }
        if (ScreenUtil.isLandscape(fragment.getContext())) {
            final PopupWindowList popupWindowList = new PopupWindowList(fragment.getContext());
            popupWindowList.setModal(true);
            popupWindowList.setItemCallback((view, position, text) -> {
                popupWindowList.hide();
                onContextMenuItem(holder, items.get(position), message);
            });
            popupWindowList.show(anchor, titles);
        } else {
            new DialogOnLongMessageItem()
                    .build(fragment.getContext(), titles)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        dialog.dismiss();
                        onContextMenuItem(holder, items.get(position), message);
                    })
                    .show();
        }
    }

    /**
     * Runs the item, after a confirmation when the item asks for one.
     */
    private void onContextMenuItem(MessageContentViewHolder holder, Method method, UiMessage message) {
        MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
        if (item.confirm()) {
            String confirmTitle = holder.contextMenuItemConfirmTitle(message, item.tag());
            new WarnTipDialog.Builder(fragment.getActivity())
                    .setMessage(TextUtils.isEmpty(confirmTitle) ? item.title() : confirmTitle)
                    .setPositiveButton(fragment.getString(R.string.sdk_im_confirm_linkbutton), v -> invoke(holder, method, message))
                    .setNegativeButton(fragment.getString(R.string.sdk_im_cancel_linkbutton), v -> {
                    })
                    .show();
        } else {
            invoke(holder, method, message);
        }
    }

    private void invoke(MessageContentViewHolder holder, Method method, UiMessage message) {
        try {
            method.invoke(holder, holder.itemView, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
