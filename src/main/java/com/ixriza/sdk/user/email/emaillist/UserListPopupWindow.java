/*
 * Shows the saved account list in a drop-down as wide as its anchor view and forwards row taps to
 * the caller's listener. A row's delete button goes through confirmDelete, which on confirmation
 * removes the entry from the list, refreshes the adapter and writes the shortened list back
 * through UserListStore. Showing the window is left to the caller.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.R;

import java.util.List;

public class UserListPopupWindow extends PopupWindow {

    /**
     * This is the same list object handed to the adapter constructor; deletions are made on it
     * before the adapter is notified.
     */
    private List<UserListInfo> users;
    private UserListAdapter adapter;
    private ListView listView;

    public UserListPopupWindow(final Activity activity, View anchorView, List<UserListInfo> userList, AdapterView.OnItemClickListener listener) {
        this.users = userList;
        View view = LayoutInflater.from(activity).inflate(R.layout.ixriza_user_login_email_list, null);
        adapter = new UserListAdapter(activity, userList, new OnItemDeleteClickListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(activity, position);
            }
        });
        listView = (ListView) view.findViewById(R.id.lvUserList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable and outside-touchable together with a background let a tap outside the window
        // dismiss it; on older platform versions the background is required for that.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(anchorView.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void confirmDelete(final Activity context, final int position) {
        new TipDialog.Builder(context)
            .setMessage(R.string.sdk_delete_a_post_confirmation_tooltip)
            .setPositiveButton(R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                @Override
                public void onClick(View currentDialog) {
                    // The bound check skips the removal when the position is no longer inside the
                    // list, for example position 3 after the list shrank to 3 entries. The adapter
                    // is still refreshed and the list still saved in that case.
                    if (users.size() > position) {
                        users.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                    UserListStore.saveUserList(users);
                }
            })
            .setNegativeButton(R.string.sdk_cancel_button, null)
            .show();
    }

    interface OnItemDeleteClickListener {
        void onDelete(int position);
    }
}
