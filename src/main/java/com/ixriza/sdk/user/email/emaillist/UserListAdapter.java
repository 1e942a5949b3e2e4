/*
 * Binds each saved account entry to a row that shows its name and a delete button. Tapping delete
 * passes the row's position to the listener supplied by the popup, which asks for confirmation and
 * then removes the entry.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixriza.sdk.user.base.widget.BaseListAdapter;
import com.ixriza.sdk.user.email.R;

import java.util.List;

public class UserListAdapter extends BaseListAdapter<UserListInfo> {

    private UserListPopupWindow.OnItemDeleteClickListener deleteListener;

    public UserListAdapter(Context context, List<UserListInfo> datas, UserListPopupWindow.OnItemDeleteClickListener deleteListener) {
        super(context, datas);
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is reused only when it carries a ViewHolder tag. Otherwise a fresh row is
        // inflated and tagged, so later binds of that view skip the findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixriza_user_login_email_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(mDatas.get(position).getName());
        // The click listener is set again on every bind because a recycled row may now stand for a
        // different position, and the captured position must match the row's current data.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageButton deleteButton;

        ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tvUsername);
            deleteButton = (ImageButton) v.findViewById(R.id.ibDelete);
        }
    }
}
