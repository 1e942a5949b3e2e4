/*
 * Shows the signed-in user's blocked users as a list inside a dialog and lets each one be
 * unblocked with a switch. initViews calls findView, which asks ChatManager for the blocked user
 * ids and then posts init to the main handler whether the request succeeds or fails. init resolves
 * the ids to UserInfo objects through the app-scope UserViewModel, builds the adapter and
 * registers a forever observer whose later user-info updates are merged into the rows by uid.
 * Turning a row's switch off sends an unblock request: success removes the row, failure shows a
 * toast and turns the switch back on. onDestroyView clears the RecyclerView reference and
 * unregisters the observer.
 */
package com.ixriza.im.chat.ui.black;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.CustomDecoration;
import com.ixriza.im.chat.user.UserViewModel;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback;
import com.ixriza.im.client.remote.GeneralListCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.List;

public class BlackListFragment extends IMBaseDialogFragment {
    /**
     * Ids returned by getBlackList; stays null if the request failed, and init then replaces it
     * with an empty list.
     */
    private List<String> mBlackUserIds;
    private RecyclerView mRecyclerView;
    private BlackListAdapter mBlacListAdatper;
    /**
     * Snapshot used to seed the adapter, which copies it, so later changes to this list do not
     * reach the rows.
     */
    private List<UserInfo> mBalckUserInfos;
    private UserViewModel userViewModel;
    private LinearLayoutManager layoutManager;

    /**
     * Registered with observeForever, so it is not tied to a lifecycle and must be removed in
     * onDestroyView to stop updates reaching a dead adapter.
     */
    private Observer<List<UserInfo>> userInfoLiveDataObserver = userInfos -> {
        if (userInfos != null) {
            mBlacListAdatper.updateUserInfos(userInfos);
        }
    };


    public BlackListFragment() {
    }

    /**
     * The list request is asynchronous, so the RecyclerView is populated only once init runs from
     * the posted callback, not during initViews.
     */
    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_black_list);

        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            @Override
            public void onSuccess(List<String> blackUserIds) {
                // The id list is stored and the adapter is built on the main handler, the thread
                // that then touches the RecyclerView.
                ChatManager.Instance().getMainHandler().post(() -> {
                    mBlackUserIds = blackUserIds;
                    init();
                });
            }

            @Override
            public void onFail(int errorCode) {
                // On failure init still runs with no ids, so the dialog shows an empty list
                // instead of staying unconfigured.
                ChatManager.Instance().getMainHandler().post(() -> {
                    init();
                });
            }
        });
    }


    /**
     * Must run only after mRecyclerView is set by findView; it builds a new adapter on every call.
     */
    private void init() {
        // onDestroyView nulls mRecyclerView, so a list response that arrives after the view is
        // gone stops here and registers no observer.
        if (mRecyclerView == null) {
            return;
        }
        Context context = IxriZaCore.getGameActivity();
        if (mBlackUserIds == null) {
            mBlackUserIds = new ArrayList<>();
        }
        if (IMLogUtil.DEBUG) {
            for (String blackUserid : mBlackUserIds) {
                String tmpString = "blackUserid=" + blackUserid;
            }
        }
        userViewModel = UIKit.getAppScopeViewModel(UserViewModel.class);
        // Any ids without cached info are whatever UserViewModel returns; a null result is treated
        // as no rows.
        mBalckUserInfos = userViewModel.getUserInfos(mBlackUserIds);
        if (mBalckUserInfos == null) {
            mBalckUserInfos = new ArrayList<>();
        }
        mBlacListAdatper = new BlackListAdapter(this, mBalckUserInfos);
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // getIdentifier gives the drawable's resource id, or 0 when no drawable by that name
        // exists, so the divider is added only when the drawable is present.
        int dividerHeight = getResources().getIdentifier("setting_item_divider", "drawable", context.getPackageName());
        if (dividerHeight > 0)
            mRecyclerView.addItemDecoration(
                    new CustomDecoration(context, LinearLayoutManager.VERTICAL, dividerHeight, 0, R.color.trans70, false));
        mRecyclerView.setAdapter(mBlacListAdatper);
        mBlacListAdatper.notifyDataSetChanged();
        // Registered after the adapter exists, because the observer calls straight into
        // mBlacListAdatper.
        userViewModel.userInfoLiveData().observeForever(userInfoLiveDataObserver);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected int dialogContentLayout() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        findView(view);
        //data report
        DataReportUtil.reportRemovedblackList(ChatManager.Instance().getUserId());
        setTitle(UIUtils.getString(R.string.sdk_im_black_list_view_title));

    }

    /**
     * Removing the observer here pairs with observeForever in init; if init never ran,
     * userViewModel is null and there is nothing to remove.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        if (userViewModel != null) {
            userViewModel.userInfoLiveData().removeObserver(userInfoLiveDataObserver);
        }
    }

    class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private IMBaseFragment mContext;
        private List<UserInfo> mItems;

        /**
         * Keeps its own copy of items, which must be non-null since isEmpty is called on it
         * directly.
         */
        public BlackListAdapter(IMBaseFragment context, List<UserInfo> items) {
            this.mContext = context;
            this.mItems = new ArrayList<>();
            if (!items.isEmpty()) {
                this.mItems.addAll(items);
            }
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserInfo userInfo = mItems.get(position);
            ((BlackListViewHolder) holder).onBind(userInfo, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext.getContext()).inflate(R.layout.black_list_item, parent, false);
            return new BlackListViewHolder(view, this);
        }

        /**
         * Removes only the first row whose uid matches and reports that single position, so the
         * remaining rows slide up with an animation instead of a full rebind.
         */
        public void removeItem(String uid) {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            int index = -1;
            // The loop breaks right after the removal, so the shifted indexes are never read.
            for (int i = 0; i < mItems.size(); i++) {
                UserInfo userInfoTmp = mItems.get(i);
                if (TextUtils.equals(userInfoTmp.uid, uid)) {
                    mItems.remove(userInfoTmp);
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                notifyItemRemoved(index);
            }
        }

        /**
         * Replaces each row's UserInfo with any update carrying the same uid, keeping row order
         * and count; users not already listed are ignored. For example, rows [a, b] and an update
         * [b'] replace only row 1 and notify only that position.
         */
        public void updateUserInfos(List<UserInfo> userInfos) {
            try {
                // With no rows there is nothing to match, so updates arriving before any blocked
                // user is listed are dropped.
                if (mItems == null || mItems.isEmpty()) {
                    return;
                }
                if (userInfos == null || userInfos.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    UserInfo itemUserTmp = mItems.get(i);
                    String uid = itemUserTmp.uid;

                    // Each row scans the full update list; if the update holds the same uid twice,
                    // the later entry wins and the row is notified twice.
                    for (int j = 0; j < userInfos.size(); j++) {
                        UserInfo userInfoTmp = userInfos.get(j);
                        if (TextUtils.equals(uid, userInfoTmp.uid)) {
                            mItems.set(i, userInfoTmp);
                            notifyItemChanged(i);
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Keeps the bound UserInfo so the switch listener knows which user to unblock.
         */
        class BlackListViewHolder extends RecyclerView.ViewHolder {
            BlackListAdapter adapter;
            ImageView portraitImageView,iv_portrait_box;
            protected int position;
            private UserInfo userInfo;
            TextView tv_name;

            CheckBox cbSwitch;
            SwitchCompat sc_switch_compat;


            public BlackListViewHolder(View itemView, BlackListAdapter margeAdapter) {
                super(itemView);
                this.adapter = margeAdapter;
                findView(itemView);
            }

            private void findView(View view) {

                portraitImageView = view.findViewById(R.id.portraitImageView);
                iv_portrait_box = view.findViewById(R.id.iv_portrait_box);
                tv_name = view.findViewById(R.id.tv_name);
                {
                    // Resolved by name at runtime; if the layout lacks this view, cbSwitch stays
                    // null, and every use of it is null-checked.
                    int cbSwitchId = getResources().getIdentifier("cbSwitch", "id", getContext().getPackageName());
                    cbSwitch = view.findViewById(cbSwitchId);
                }
                sc_switch_compat = view.findViewById(R.id.sc_switch_compat);
                // cbSwitch only mirrors the real switch; only a change to unchecked sends a
                // request.
                sc_switch_compat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    {
                        if (cbSwitch != null) {
                            cbSwitch.setChecked(isChecked);
                        }
                    }
                    if (!isChecked) {
                        //remove from black list
                        {
                            // The uid is captured before the asynchronous call, so the later
                            // removal targets this user even if the holder is rebound to another
                            // row meanwhile.
                            String uid = userInfo.uid;
                            ChatManager.Instance().setBlackList(uid, false, 0L, new GeneralCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        // Removal is posted to the main handler because the
                                        // adapter is notified from the callback's thread
                                        // otherwise.
                                        ChatManager.Instance().getMainHandler().post(() -> {
                                            adapter.removeItem(uid);
                                        });
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFail(int errorCode) {
                                    try {
                                        ChatManager.Instance().getMainHandler().post(() -> {
                                            ToastUtil.showToastShort(ChatManager.getgContext(), ChatManager.getgContext().getResources().getString(R.string.sdk_im_black_remove_fail_message));

                                            //try to reset sclist state
                                            if (sc_switch_compat != null) {
                                                // Rechecking fires the listener again with isChecked
                                                // true, which only syncs cbSwitch and sends no
                                                // second request; jumpDrawablesToCurrentState skips
                                                // the toggle animation.
                                                sc_switch_compat.setChecked(true);
                                                sc_switch_compat.jumpDrawablesToCurrentState();
                                                if (cbSwitch != null) {
                                                    cbSwitch.setChecked(true);
                                                }
                                            }

                                        });
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                        }
                        //data report
                        {
                            // Sent as soon as the switch is turned off, before the unblock result
                            // is known.
                            String uid = ChatManager.Instance().getUserId();
                            DataReportUtil.reportRemovedbottonClick(userInfo.uid, uid);
                        }
                    }
                });

            }

            /**
             * Picks the URL in three steps: customAvatar first, then avatar mapped through
             * ResourceManager overriding it, then userInfo.portrait only if both left the URL
             * empty. For example, a user with only a portrait gets that portrait; one with
             * customAvatar and avatar gets the mapped avatar.
             */
            private void portrait(UserInfo userInfo) {
                String portraitUrl = "";
                int defRes = R.mipmap.ic_default_pic;

                GameExtra gameExtra = userInfo.gameExtra;
                if(gameExtra!= null){
                    try{
                        String chatUrl =gameExtra.customAvatar;
                        String avatar = gameExtra.avatar;
                        if(!TextUtils.isEmpty(chatUrl)){
                            portraitUrl =chatUrl;
                        }
                        // a game avatar takes precedence over the custom one
                        if(!TextUtils.isEmpty(avatar)){
                            portraitUrl = ResourceManager.getAvatar(avatar);
                        }
                    }catch (Throwable e){
                    }
                }
                // Reached with an empty URL when gameExtra is null or has neither avatar field
                // set.
                if (TextUtils.isEmpty(portraitUrl)) {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.portrait)) {
                        portraitUrl = userInfo.portrait;
                    }
                }

                if (portraitImageView != null) {
                    RequestOptions requestOptions = new RequestOptions();
                    if (defRes > 0) {
                        requestOptions.placeholder(defRes);
                    } else {
                        requestOptions.placeholder(R.mipmap.ic_default_pic);
                    }
                    try {
                        Glide.with(mContext).load(portraitUrl).apply(requestOptions).into(portraitImageView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Loads the frame drawn around the avatar from the avatar theme id.
             */
            private void portraitBox(UserInfo userInfo) {
                String portraitUrl = "";
                int defRes = R.mipmap.avatar_themeid_default;

                GameExtra gameExtra = userInfo.gameExtra;
                // The frame view is always made visible; with no theme id the empty URL is still
                // handed to Glide, with the default theme drawable as placeholder.
                iv_portrait_box.setVisibility(View.VISIBLE);
                if(gameExtra!= null && !TextUtils.isEmpty(gameExtra.avatarThemeId)){
                    portraitUrl = ResourceManager.getAvatarTheme(gameExtra.avatarThemeId);
                }

                try {
                    Glide.with(mContext).load(portraitUrl).apply(new RequestOptions().placeholder(defRes)).into(iv_portrait_box);
                }catch (Throwable throwable){
                }

            }

            /**
             * Called for each bind, including reuse, so every view the row shows is reset here
             * from the new UserInfo.
             */
            public void onBind(UserInfo userInfo, int position) {
                this.userInfo = userInfo;
                // every listed user is blocked: a reused row's switch is turned back on
                sc_switch_compat.setChecked(true);
                if (userInfo != null) {
                    portrait(userInfo);
                    portraitBox(userInfo);
                }

                if (userInfo != null && tv_name != null) {
                    String name = ChatManager.Instance().getUserDisplayName(userInfo);
                    tv_name.setText(name);
                }

            }
        }
    }
}
