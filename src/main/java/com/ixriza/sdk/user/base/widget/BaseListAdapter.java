package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list the caller keeps: changes to that list show after
 * notifyDataSetChanged. Subclasses build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mDatas;

    public BaseListAdapter(Context context, List<T> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
