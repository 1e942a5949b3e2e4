package com.ixriza.im.chat.ui.share;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a search list, bound to its item and to the search (keyword and result) that found it.
 *
 * @param <R> the search result type
 * @param <T> the item type
 */
public abstract class ResultItemViewHolder<R, T> extends RecyclerView.ViewHolder {

    /** The screen the row belongs to; images load within its lifecycle. */
    protected Fragment fragment;

    public ResultItemViewHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }

    public abstract void onBind(String keyword, R searchResult, T item);
}
