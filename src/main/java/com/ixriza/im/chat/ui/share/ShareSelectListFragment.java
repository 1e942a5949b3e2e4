/*
 * Shows a dialog listing the current conversations so the user can pick one as a share target,
 * filtering the list as they type. The list is loaded by init, which runs from setBundle and the
 * first time the IM service reports a connection. Each query goes to a SearchViewModel, and its
 * hits are matched by target id against the loaded list. Picking a row checks send permission,
 * passes a small JSON naming the target to the callback, and then leaves the fragment.
 */
package com.ixriza.im.chat.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMServiceStatusViewModel;
import com.ixriza.im.chat.ui.widget.SpacesItemDecoration;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareSelectListFragment extends IMBaseDialogFragment implements IOnClickItem, View.OnTouchListener {

    RecyclerView mRecyclerView;
    List<ConversationInfo> mList;
    ShareListAdapter mShareListAdatper;
    LinearLayoutManager layoutManager;
    private EditText et_search;
    private InputMethodManager inputManager;
    private TextView tvSearch;
    private SearchViewModel searchViewModel;
    ImageView ivBack;
    private IMServiceStatusViewModel imServiceStatusViewModel;
    /**
     * Read as the "callback" parcelable from the arguments or from setBundle. It may stay null, in
     * which case a click leaves the screen without notifying anyone.
     */
    CallBack iShareMessageCallBack;
    
    /**
     * Kept in a field so that onDestroyView can remove the same instance that findView passed to
     * observeForever.
     */
    private Observer<SearchResult<SearchConversation>> searchResultObserver =
            result -> onSearchResult(result);
    
    @Override
    protected int dialogContentLayout() {
        return R.layout.activity_share_list;
    }
    
    /**
     * Needs findView to have set inputManager first. It uses the root view's window token, so it
     * works whichever child currently has focus.
     */
    private void closeSoftInput() {
        inputManager.hideSoftInputFromWindow(
                mRootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    public void onClickItem(ConversationInfo conversationInfo) {
        if (!isCanSend(conversationInfo)) {
            //是否有发送权限
            String low_level_info = getResources().getString(R.string.sdk_im_low_level_info);
            ToastUtil.showToastShort(ChatManager.getgContext(), low_level_info);
            return;
        }
        closeSoftInput();
        IMIntentUtil.fullScreen(getActivity());
        // requestJson
        String targetId = conversationInfo.conversation.target;
        String requestJson = "";

        if (!TextUtils.isEmpty(targetId) && iShareMessageCallBack != null) {
            try {
                JSONObject param = new JSONObject();
                param.put("targetId", targetId);
                if (conversationInfo.conversation.type == Conversation.ConversationType.Single) {
                    param.put("type", "1");
                } else {
                    param.put("type", "2");
                }
                requestJson = param.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            iShareMessageCallBack.gdUid(requestJson);
        }
        //退出分享界面
        IMIntentUtil.backFragment(getActivity(),ShareSelectListFragment.class.getName());
    }

    /**
     * A null info or conversation is refused. Single chats check only the current user's level,
     * while other types fetch the group info (passing false) and check it together with the user.
     */
    private boolean isCanSend(ConversationInfo conversationInfo) {
        if (conversationInfo == null || conversationInfo.conversation == null) {
            return false;
        }
        UserInfo userInfo = UserInfoConfig.getInstance().getUserInfo();
        boolean canSend;
        if (conversationInfo.conversation.type == Conversation.ConversationType.Single) {
            canSend = AllowSendMessageManager.getInstance().textMinLevelWithSingle(userInfo);
        } else {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target,false);
            canSend = AllowSendMessageManager.getInstance().textMinLevelWithGroup(groupInfo, userInfo);
        }
        if (!canSend) {
            return false;
        }
        return true;
    }

    /**
     * Clears the old rows first so stale conversations vanish while the reload runs. Resetting the
     * text fires afterTextChanged, but search then returns early because mList is now empty. Each
     * call observes a new LiveData tied to this fragment's lifecycle.
     */
    private void init() {
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
            mShareListAdatper.notifyDataSetChanged();
        }
        et_search.setText("");
        getConversationSync().observe(this, conversationInfoList -> {
            mList = conversationInfoList;
            mShareListAdatper.setItems(conversationInfoList);
            mShareListAdatper.notifyDataSetChanged();
        });
    }

    private
    @NonNull
    MutableLiveData<List<ConversationInfo>> getConversationSync() {
        // A fresh LiveData is made per call. The in-memory list is read on the chat work handler,
        // and postValue delivers it to observers on the main thread.
        final MutableLiveData<List<ConversationInfo>> liveData = new MutableLiveData<>();
        ChatManager.Instance().getWorkHandler().post(() -> {
            liveData.postValue(ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem());
        });
        return liveData;
    }

    @SuppressLint("NewApi")
    private void findView(View view) {
        // Looked up by name at runtime, so it can be null. It is shown only while the query is
        // empty.
        tvSearch = (TextView) view.findViewById(getResources().getIdentifier("tvSearch", "id", getContext().getPackageName()));
        mRecyclerView = view.findViewById(R.id.rv_share_convesationlist);
        mRecyclerView.setOnTouchListener(this);
        et_search = view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String ss = s.toString();
                    if (tvSearch != null) {
                        if (TextUtils.isEmpty(ss)) {
                            tvSearch.setVisibility(View.VISIBLE);
                        } else {
                            tvSearch.setVisibility(View.GONE);
                        }
                    }
                    // Runs on every edit, including the programmatic reset in init.
                    search(ss);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        mShareListAdatper = new ShareListAdapter(this);
        mShareListAdatper.setOnClickItem(this);
        mRecyclerView.setAdapter(mShareListAdatper);
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.conversation_list_item_space_offe);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        
        // observeForever is not bound to a lifecycle, which is why onDestroyView removes the
        // observer explicitly.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getResultLiveData().observeForever(searchResultObserver);

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // setBundle may later replace this value.
            iShareMessageCallBack = arguments.getParcelable("callback");
        }
        ivBack = (ImageView) view.findViewById(getResources().getIdentifier("ivBack", "id", getContext().getPackageName()));
        if (ivBack != null) {
            ivBack.setOnClickListener((v)->{
                closeSoftInput();
                requestFocus();
                IMIntentUtil.fullScreen(mRootView);
                // Waits 200 ms after hiding the keyboard before restoring full screen and popping
                // this fragment.
                ChatManager.Instance().getMainHandler().postDelayed(() -> {
                    String curTag = ShareSelectListFragment.class.getName();
                    IMIntentUtil.fullScreen(getActivity());
                    IMIntentUtil.backFragment(getActivity(), curTag);
                }, 200);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            searchViewModel.getResultLiveData().removeObserver(searchResultObserver);
            // This observer was added with the fragment as owner, so removing it here also covers
            // the case where the lifecycle has not cleared it yet.
            imServiceStatusViewModel.imServiceStatusLiveData().removeObserver(imStatusLiveDataObserver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (et_search != null) {
                String text = et_search.getText().toString();
                // Focus is cleared only for an empty query, so a typed search keeps its focus when
                // the screen resumes.
                if (TextUtils.isEmpty(text)) {
                    et_search.clearFocus();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard and pulls focus away from the search box.
        closeSoftInput();
        requestFocus();
        IMIntentUtil.fullScreen(mRootView);
        // Returning false leaves the RecyclerView free to handle scrolling and item clicks.
        return false;
    }

    public void search(String text) {
        // Does nothing until a conversation list has loaded.
        if (mList == null || mList.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // An empty query restores the full list; the view model only drops a pending result.
            searchViewModel.search(text);
            notifyDataSetChanged(mList);
        } else {
            // The filtered rows arrive later through onSearchResult.
            searchViewModel.search(text);
        }
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        if (bundle != null) {
            iShareMessageCallBack = bundle.getParcelable("callback");
        }
        init();
    }

    /**
     * A null or empty result shows an empty list. Rows follow the order of the search hits: with
     * hits [B, A] and mList [A, B, C], the adapter shows [B, A]. A hit repeated in the result adds
     * its conversation again.
     */
    private void onSearchResult(SearchResult<SearchConversation> result) {
        if (result == null || result.result.isEmpty()) {
            notifyDataSetChanged(null);
            return;
        }

        List<ConversationInfo> conversationInfos = new ArrayList<>();
        for (SearchConversation searchConversation : result.result) {
            String keyword = searchConversation.targetId;
            for (int i = 0; i < mList.size(); i++) {
                ConversationInfo conversationInfo = mList.get(i);
                if (TextUtils.equals(keyword, conversationInfo.conversation.target)) {
                    conversationInfos.add(conversationInfo);
                }
            }
        }
        notifyDataSetChanged(conversationInfos);
    }

    /**
     * Replaces the adapter's items and redraws every row. A null list is passed through to
     * setItems unchanged.
     */
    private void notifyDataSetChanged(List<ConversationInfo> conversationInfos) {
        mShareListAdatper.setItems(conversationInfos);
        mShareListAdatper.notifyDataSetChanged();
    }
    /**
     * Makes the connection-triggered init run only once per fragment instance, so later reconnects
     * do not reload the list.
     */
    private boolean isInitialized = false;
    private Observer<Boolean> imStatusLiveDataObserver = isConnected -> {
        if (isConnected && !isInitialized) {
            init();
            isInitialized = true;
        }
    };

    /**
     * Registers the observer before asking for the current status, so the connected state is
     * delivered to it.
     */
    void serviceStatus() {
        imServiceStatusViewModel = UIKit.getAppScopeViewModel(IMServiceStatusViewModel.class);
        imServiceStatusViewModel.imServiceStatusLiveData().observe(this, imStatusLiveDataObserver);
        imServiceStatusViewModel.getImServiceServiceConnected();
    }

    @Override
    protected void initViews(View inflate) {
        super.initViews(inflate);
        setTitle(getString(R.string.sdk_im_share_select_list_title));
        findView(inflate);
        serviceStatus();
    }
}
