/*
 * Backs a RecyclerView list of ConversationInfo rows to pick from when sharing. setItems fills the
 * adapter's own list. Each row is inflated from share_list_item and bound by ShareListViewHolder
 * with no keyword or search result. Each holder gets one click listener when it is created. That
 * listener looks up the row's item at click time and passes it to the IOnClickItem, if one is set.
 */
package com.ixriza.im.chat.ui.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.client.model.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ConversationInfo> mItems;
    private IMBaseFragment mFragment;
    IOnClickItem onClickItem;
    public ShareListAdapter(IMBaseFragment fragment) {
        this.mFragment = fragment;
        this.mItems = new ArrayList<>();
    }

    private ConversationInfo getItem(int position) {
        ConversationInfo sr = null;
        // An out-of-range position, such as -1 after the row is removed, throws here; the
        // exception is printed, and null is returned, so the click listener can receive null.
        try {
            sr = mItems.get(position);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sr;
    }

    private void processOnClick(RecyclerView.ViewHolder viewHolder, View itemView) {
        itemView.setOnClickListener(view -> {
            // The position is read when the click happens, not when the holder is created, so a
            // recycled holder reports the row it currently shows.
            ConversationInfo item = getItem(viewHolder.getAdapterPosition());
            if (onClickItem != null) {
                onClickItem.onClickItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The keyword is empty and the search result is null because these rows come from a plain
        // list, not from a search.
        ConversationInfo item = mItems.get(position);
        ((ShareListViewHolder)holder).onBind("", null, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView attaches the row itself while the parent's
        // layout params still apply.
        View itemView = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.share_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ShareListViewHolder(mFragment, itemView);
        processOnClick(viewHolder, itemView);
        return viewHolder;
    }

    /**
     * Copies the given items into the adapter's own list, replacing its contents; a null or empty
     * argument leaves the list empty. Nothing here notifies the RecyclerView, so the caller must
     * do that after this call.
     */
    public void setItems(List<ConversationInfo> items) {
        if (mItems != null && !mItems.isEmpty()) {
            mItems.clear();
        }
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    public void setOnClickItem(IOnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }
}
