/*
 * Builds a dialog of user settings shown as two non-scrolling lists: general rows and, when any
 * VIP option is enabled, a VIP section. data() fills both lists from UserSettingManager and
 * SwitchManager flags, and each adapter copies its list but shares the same Data objects. Tapping
 * a switch row sends the toggled value through UpdateUserSettingApi. On success the row's Data is
 * flipped, persisted locally and rebound through updateDatas; on failure the unchanged Data is
 * rebound so the switch shows its stored state again. Touching the title offers to export logs and
 * the database.
 */
package com.ixriza.im.chat.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.UpdateUserSettingApi;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.utils.FileUtils;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.CustomDecoration;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSettingFragment extends IMBaseDialogFragment {
    /**
     * Rows for the VIP section; stays empty, and rvVip is hidden, when no VIP option is enabled.
     */
    List<Data> vipSettings;
    List<Data> mUserSettings;
    RecyclerView mRecyclerView;
    View rv_back;
    UserSettingListAdapter mUserSettingListAdatper;
    RecyclerView rvVip;
    UserSettingListAdapter vipAdapter;

    /**
     * Appends rows to both lists rather than rebuilding them, so each call adds a full set. rvVip
     * must already be found, because an empty VIP list hides it here.
     */
    private void data() {
        if (mUserSettings == null) {
            mUserSettings = new ArrayList<>();
        }
        if (vipSettings == null){
            vipSettings = new ArrayList<>();
        }
        // The type codes 1 to 6 are the setting kinds passed as updateType to the API and to
        // UserSettingManager; navigation rows and the VIP title keep the default 0.
        Data data1 = new Data();
        data1.position = 0;
        data1.type = 1;
        data1.text = getContext().getResources().getString(R.string.sdk_im_setting_auto_transaltion_info);
        data1.isSwitch = UserSettingManager.getInstance().isAutoTransation();
        mUserSettings.add(data1);

        Data data2 = new Data();
        data2.position = 1;
        data2.type = 2;
        data2.text = getResources().getString(R.string.sdk_im_setting_auto_audio_info);
        data2.isSwitch = UserSettingManager.getInstance().isAutoPlayAudio();
        mUserSettings.add(data2);

        Data data3 = new Data();
        data3.position = 2;
        data3.type = 3;
        data3.text = getResources().getString(R.string.sdk_im_setting_auto_push_info);
        data3.isSwitch = UserSettingManager.getInstance().isPush();
        mUserSettings.add(data3);

        // The next free index in mUserSettings, so the black list row lands at 3 when the language
        // channel row is absent and at 4 when it is shown.
        int index = 3;
        boolean isShowLangChannel = SwitchManager.getInstance().isLangChannelSwitch();
        if (isShowLangChannel) {
            Data data4 = new Data();
            data4.position = 3;
            data4.text = getResources().getString(R.string.sdk_im_setting_language_channel);
            data4.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMIntentUtil.startChannelListFragment(getActivity(), null);
                }
            };
            mUserSettings.add(data4);
            index++;
        }

        boolean isBlackSwitch = SwitchManager.getInstance().blackSwitch();
        if (isBlackSwitch) {
            Data data5 = new Data();
            data5.position = index;
            data5.text = getResources().getString(R.string.sdk_im_setting_black_info);
            data5.isSwitch = false;
            data5.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMIntentUtil.startBlackListFragment(getActivity(), null);
                }
            };
            mUserSettings.add(data5);
        }
        // There is always at least three rows here, so the last-row lookup cannot be out of range;
        // the final row drops its divider.
        mUserSettings.get(mUserSettings.size()-1).showDivider = false;

// vip 设置
        boolean isShowVipAvatar = UserSettingManager.getInstance().isShowVipAvatarFrameSetting();
        boolean isShowVipLevel = UserSettingManager.getInstance().isShowVipLevelSetting();
        boolean isShowVipChat = UserSettingManager.getInstance().isShowVipChatBoxSetting();
        // Counts the VIP rows as they are added so each position equals its list index. For
        // example, with only avatar and chat enabled, the title gets 0, avatar 1 and chat 2.
        int vipIndex = 0;
        if (isShowVipAvatar ||isShowVipLevel ||isShowVipChat ) {
            Data data6 = new Data();
            data6.position = vipIndex;
            data6.text = getResources().getString(R.string.sdk_im_setting_vip_text);
            data6.isSwitch = false;
            data6.isVipTitle = true;
            data6.showDivider = false;
            vipSettings.add(data6);
            vipIndex++;
        }
        if (isShowVipLevel) {
            Data data7 = new Data();
            data7.position = vipIndex;
            data7.type = 4;
            data7.text = getResources().getString(R.string.sdk_im_setting_vip_level_info);
            data7.isSwitch = UserSettingManager.getInstance().isVipNumber();
            vipSettings.add(data7);
            vipIndex++;
        }
        if (isShowVipAvatar) {
            Data data7 = new Data();
            data7.position = vipIndex;
            data7.type = 5;
            data7.text = getResources().getString(R.string.sdk_im_setting_vip_avatar_info);
            data7.isSwitch = UserSettingManager.getInstance().isVipPortratiBox();
            vipSettings.add(data7);
            vipIndex++;
        }
        if (isShowVipChat) {
            Data data8 = new Data();
            data8.position = vipIndex;
            data8.type = 6;
            data8.text = getResources().getString(R.string.sdk_im_setting_vip_chat_info);
            data8.isSwitch = UserSettingManager.getInstance().isVipChat();
            vipSettings.add(data8);
        }
        // An empty VIP list means none of the three VIP flags is set, so the whole VIP list is
        // hidden.
        if (vipSettings.size()>0){
            vipSettings.get(vipSettings.size()-1).showDivider = false;
        }else {
            rvVip.setVisibility(View.GONE);
        }
    }

    /**
     * Finds both lists before data() runs, because data() may hide rvVip. Then each list gets its
     * own adapter and layout manager.
     */
    private void findView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.rv_user_setting_list);
        rvVip = rootView.findViewById(R.id.rvVip);
        data();
        mUserSettingListAdatper = new UserSettingListAdapter(this, mUserSettings);
        // Vertical scrolling is turned off so the list lays out all its rows inside the dialog
        // rather than scrolling on its own.
        LinearLayoutManager manager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mUserSettingListAdatper);

        LinearLayoutManager managerVip = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        vipAdapter = new UserSettingListAdapter(this, vipSettings);
        rvVip.setLayoutManager(managerVip);
        rvVip.setAdapter(vipAdapter);

        // In landscape, one divider decoration instance is added to both lists.
        if (isLandscape()) {//横屏
            CustomDecoration itemDecoration = new CustomDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.recyclerview_horizontal_divider, (int) getResources().getDimension(R.dimen.line_left), R.color.transparent, true);
            mRecyclerView.addItemDecoration(itemDecoration);
            rvVip.addItemDecoration(itemDecoration);
        }
        mUserSettingListAdatper.notifyDataSetChanged();
        vipAdapter.notifyDataSetChanged();
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The title touch handler is attached only when the base class provides tv_title.
     */
    @Override
    protected void initViews(@NonNull View rootView) {
        super.initViews(rootView);
        findView(rootView);
        hideBack();
        setTitle(UIUtils.getString(R.string.sdk_im_setting_info));
        if (tv_title != null) {
            tv_title.setFocusable(true);
            tv_title.setFocusableInTouchMode(true);
            tv_title.setClickable(true);
            tv_title.setLongClickable(true);
            tv_title.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts on ACTION_DOWN and returns true to consume the gesture, so a single
                    // touch opens the export-logs confirmation; the cancel button does nothing
                    // beyond closing the dialog.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        new WarnTipDialog.Builder(getActivity())
                                .setMessage(getString(R.string.sdk_im_export_logs_tooltip))
                                .setPositiveButton(getString(R.string.sdk_im_confirm_linkbutton), view -> FileUtils.exportLogsAndDbToSdcard(getActivity()))
                                .setNegativeButton(getString(R.string.sdk_im_cancel_linkbutton), view -> {
                                })
                                .show();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int dialogContentLayout() {
        return R.layout.fragment_user_setting;
    }

    /**
     * Returns true when the check throws, so an error does not block the push toggle in onClick.
     */
    private boolean isNotifySetting() {
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(getContext());
            return notification.areNotificationsEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries the app's notification settings screen first. If starting it throws, it falls back to
     * the general app details screen for this package.
     */
    private void openNotiSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, UIUtils.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", ChatManager.getgContext().getApplicationInfo().uid);
            intent.putExtra("app_package", UIUtils.getPackageName());
            intent.putExtra("app_uid", ChatManager.getgContext().getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", UIUtils.getPackageName(), null));
            startActivity(intent);
        }
    }


    /**
     * On a wide layout (plandForm true) the dialog takes half the width; otherwise the base class
     * decides.
     */
    @Override
    protected float widthRatio(boolean plandForm) {
        if (plandForm) {
            return 0.5f;
        }
        return super.widthRatio(plandForm);
    }

    /**
     * Each instance holds its own copy of the row list, but the Data objects inside are the same
     * ones the fragment built, so changes made through a holder show up in both places.
     */
    class UserSettingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Data> mItems;
        private IMBaseFragment mContext;

        /**
         * The list must not be null because isEmpty() is called on it; an empty list yields an
         * adapter with no rows.
         */
        public UserSettingListAdapter(IMBaseFragment context, List<Data> list) {
            this.mContext = context;
            mItems = new ArrayList<>();
            if (!list.isEmpty()) {
                mItems.addAll(list);
            }
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * View type 0 marks the VIP title row, which uses a plain holder; every other row is type
         * 1.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isVipItem = mItems.get(position).isVipTitle;
            if (isVipItem)return 0;
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Data data = mItems.get(position);
            ((UserSettingViewHolder)holder).onBind(data, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The VIP title gets the base holder, whose onBind does nothing, so the cast in
            // onBindViewHolder works for both view types.
            if (viewType == 0){
                View view = LayoutInflater.from(mContext.getContext()).inflate(R.layout.usersetting_list_item_vip, parent, false);
                return new UserSettingViewHolder(view);
            }

            View view = LayoutInflater.from(mContext.getContext()).inflate(R.layout.usersetting_list_item, parent, false);
            UserSettingListViewHolder viewHolder = new UserSettingListViewHolder(view, this);
            return viewHolder;
        }

        /**
         * Replaces the row at data.position and redraws it. This depends on position matching the
         * row's index in mItems; out-of-range positions and null input are ignored.
         */
        public void updateDatas(Data data) {
            try {
                if (mItems == null || mItems.isEmpty() || data == null) {
                    return;
                }
                if (data.position >= 0 && data.position < mItems.size()) {
                    mItems.set(data.position, data);
                    notifyItemChanged(data.position);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Base holder type, so onBindViewHolder can call onBind without knowing which layout was
         * inflated.
         */
        private class UserSettingViewHolder extends RecyclerView.ViewHolder {
            public void onBind(Data data, int position) {

            }

            public UserSettingViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        private class UserSettingListViewHolder extends UserSettingViewHolder {

            TextView tv_text;
            CheckBox cbSwitch;
            ImageView iv_black, divider;
            RelativeLayout rl_item;
            SwitchCompat sc_switch_compat;
            Data data;
            UserSettingListAdapter adapter;


            public UserSettingListViewHolder(View view, UserSettingListAdapter adapter) {
                super(view);
                this.adapter = adapter;
                findView(view);
            }

            /**
             * cbSwitch and divider are looked up by resource name and may be missing from the
             * layout, which is why onBind null-checks them.
             */
            private void findView(View rootView) {
                tv_text = rootView.findViewById(R.id.tv_text);
                rl_item = rootView.findViewById(R.id.rl_item);
                cbSwitch = rootView.findViewById(getResources().getIdentifier("cbSwitch", "id", getContext().getPackageName()));
                divider = rootView.findViewById(getResources().getIdentifier("divider", "id", getContext().getPackageName()));
                sc_switch_compat = rootView.findViewById(R.id.sc_switch_compat);
                // A row with its own clickListener navigates; any other row toggles its setting
                // through onClick. Tapping the switch itself always goes to onClick.
                rl_item.setOnClickListener(view -> {
                    if (data.clickListener != null) {
                        data.clickListener.onClick(view);
                    } else {
                        onClick();
                    }
                });
                sc_switch_compat.setOnClickListener(view -> {
                    onClick();
                });
                iv_black = rootView.findViewById(R.id.iv_black);
            }

            /**
             * Turns a tap into a server update. The new value is the opposite of data.isSwitch,
             * and the local state changes only after the server accepts it.
             */
            private void onClick() {
                boolean isBlackSwitch = SwitchManager.getInstance().blackSwitch();
                // the black list entry is the only untyped item that can sit at position 3
                if (isBlackSwitch && data.position == 3 && data.type == 0) {//屏蔽黑名单
                    IMIntentUtil.startBlackListFragment(getActivity(), null);
                    return;
                }
                int updateType = data.type;
                // Turning push on while system notifications are disabled opens the system
                // notification settings instead of calling the API.
                if (updateType == 3 && !data.isSwitch && !isNotifySetting()) {
                    openNotiSetting();
                    return;
                }
                if (updateType == 2 && data.isSwitch) {
                }
                // Sends 1 to enable and 0 to disable. For example, a switch currently off
                // (isSwitch false) sends 1, and on success isSwitch becomes true.
                int updatevalue = !data.isSwitch ? 1 : 0;
                UpdateUserSettingApi.updateUserSetting(getContext(), updateType, updatevalue, new Callback() {
                    // Used for both failure paths: shows the message only when it is non-empty,
                    // then rebinds the unchanged Data on the main thread. SwitchCompat flips
                    // itself when clicked, so this rebind sets it back to the stored value.
                    private void toast(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastShort(getActivity(), msg);
                        }
                        UIKit.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateDatas(data);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // Network failures show a fixed string; server failures show the server's
                        // own message.
                        toast(UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip));
                    }

                    @Override
                    public void onServerFailure(String code, String message) {
                        toast(message);
                    }

                    // Flips the stored state first, so the rebind and the local save both use the
                    // new value. The rebind is posted to the main handler because it touches
                    // views.
                    @Override
                    public void onSuccess(Object o) {
                        data.isSwitch = !data.isSwitch;
                        UIKit.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateDatas(data);

                            }
                        });
                        // Saves the new state locally under the same type code that was sent to
                        // the server.
                        UserSettingManager.getInstance().setUpdateTypeStatus(updateType, data.isSwitch);
                        // Type 2 is the auto-play setting, which is also pushed to ChatManager.
                        if (updateType == 2){
                            ChatManager.Instance().notifyUserSettingChangeAutoPlay(data.isSwitch);
                        }
                    }
                });
            }

            /**
             * Keeps the bound Data so later clicks act on this row's current object.
             */
            @Override
            public void onBind(Data data, int position) {
                this.data = data;
                tv_text.setText(data.text);
                if (divider != null) {
                    divider.setVisibility(data.showDivider ? View.VISIBLE : View.GONE);
                }
                // A row with a clickListener is a navigation row: it shows the iv_black indicator
                // and hides both switches.
                if (data.clickListener != null) {

                    if (cbSwitch != null) {
                        cbSwitch.setVisibility(View.GONE);
                    }
                    sc_switch_compat.setVisibility(View.GONE);
                    iv_black.setVisibility(View.VISIBLE);
                } else {
                    sc_switch_compat.setVisibility(View.VISIBLE);
                    sc_switch_compat.setChecked(data.isSwitch);
                    // Skips the toggle animation, so a recycled or rebound row shows its state at
                    // once instead of animating from the previous row's state.
                    sc_switch_compat.jumpDrawablesToCurrentState();
                    if (cbSwitch != null) {
                        cbSwitch.setVisibility(View.VISIBLE);
                        cbSwitch.setChecked(data.isSwitch);
                    }
                    iv_black.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * One row in either list; fields are set by data() and changed only by onSuccess in the
     * holder.
     */
    class Data {
        String text;
        int type;
        boolean isSwitch;
        boolean isVipTitle;
        /**
         * Must equal the row's index in its own list, because updateDatas uses it to replace and
         * redraw that row.
         */
        int position;
        boolean showDivider = true;
        View.OnClickListener clickListener;
    }
}
