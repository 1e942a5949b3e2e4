/*
 * Fills one share row with an avatar, an avatar frame and a name for a conversation. onBind stores
 * the item and, when it is non-null, chooses between two paths by conversation type. A single chat
 * reads the target's UserInfo and its GameExtra to pick the avatar URL, the frame theme and the
 * name. Any other type is treated as a group, and the group's name and portrait are used, with the
 * frame hidden. Images load through Glide bound to the fragment, and each load has a placeholder
 * resource shown until the image arrives.
 */
package com.ixriza.im.chat.ui.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.user.UserViewModel;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.ConversationSearchResult;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;

public class ShareListViewHolder extends ResultItemViewHolder<ConversationSearchResult, ConversationInfo> {
    ImageView portraitImageView;
    ImageView iv_portrait_box;


    TextView tv_name;

    protected int position;
    private ConversationInfo conversationInfo;

    public ShareListViewHolder(Fragment fragment, View itemView) {
        super(fragment, itemView);
        portraitImageView = itemView.findViewById(R.id.portraitImageView);
        iv_portrait_box = itemView.findViewById(R.id.iv_portrait_box);
        tv_name = itemView.findViewById(R.id.tv_name);
    }



    private void onbindView(ConversationInfo conversationInfo) {
        // Every type other than Single goes to the group branch, which treats conversation.target
        // as a group id.
        if (conversationInfo.conversation.type == Conversation.ConversationType.Single) {
            singleOnBindView(conversationInfo);
        } else {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, false);
            String displayName = "";
            String portrait = "";
            // Without cached group info, the name becomes "Group<" + target + ">" and the portrait
            // stays "", so the default header placeholder is what appears.
            if (groupInfo != null) {
                displayName = groupInfo.name;
                portrait = groupInfo.portrait;
            } else {
                displayName = "Group<" + conversationInfo.conversation.target + ">";
            }
            RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_header);
            Glide.with(fragment).load(portrait).apply(requestOptions).into(portraitImageView);
            // Holders are recycled, and single rows make the frame visible, so group rows have to
            // hide it again here.
            iv_portrait_box.setVisibility(View.GONE);
            tv_name.setText(displayName);
        }
    }

    private void singleOnBindView(ConversationInfo conversationInfo){
        UserInfo userInfo = ChatManager.Instance().getUserInfo(conversationInfo.conversation.target, false);

        int headerDefaultId = R.mipmap.ic_default_pic;
        GameExtra gameExtra = userInfo.gameExtra;

        String avatarUrl = "";
        // When the avatar id is non-empty, both branches replace the URL with
        // ResourceManager.getAvatar(avatarId). For example, customAvatar "a" with avatar "b" gives
        // getAvatar("b"), and customAvatar "a" with an empty avatar keeps "a".
        if (gameExtra != null) {
            try {
                avatarUrl = gameExtra.customAvatar;
                String avatarId = gameExtra.avatar;
                if (TextUtils.isEmpty(avatarUrl)) {
                    if (!TextUtils.isEmpty(avatarId)) {
                        avatarUrl = ResourceManager.getAvatar(avatarId);
                    }
                } else {
                    if (!TextUtils.isEmpty(avatarId)) {
                        avatarUrl = ResourceManager.getAvatar(avatarId);
                    }
                }
            } catch (Throwable th) {

            }
        }
        // When no game avatar was found, the profile portrait is used, or "" when that is empty,
        // which leaves the placeholder showing.
        if (TextUtils.isEmpty(avatarUrl)) {
            if (userInfo != null) {
                avatarUrl = TextUtils.isEmpty(userInfo.portrait) ? "" : userInfo.portrait;
            }
        }
        if (portraitImageView != null) {
            RequestOptions requestOptions = new RequestOptions();
            if (headerDefaultId > 0) {
                requestOptions = requestOptions.placeholder(headerDefaultId);
            } else {
                requestOptions = requestOptions.placeholder(R.mipmap.ic_default_pic);
            }
            try {
                // Glide errors are printed and swallowed, so a failed load does not stop the rest
                // of the row from binding.
                Glide.with(fragment).load(avatarUrl).apply(requestOptions).into(portraitImageView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String gameName = gameExtra == null ? null : gameExtra.name;
        String displayNameColor = "";
        // A non-empty game name takes priority; otherwise the name comes from the app-scope
        // UserViewModel's display name for this user.
        if (TextUtils.isEmpty(gameName)) {
            UserViewModel userViewModel = UIKit.getAppScopeViewModel(UserViewModel.class);
            displayNameColor = userViewModel.getUserDisplayName(userInfo);
        }else{
            displayNameColor = gameName;
        }
        tv_name.setText(displayNameColor);

        iv_portrait_box.setVisibility(View.VISIBLE);
        int AvatarThemeDefaultId = R.mipmap.avatar_themeid_default;
        String themeid = "";
        // The theme image is resolved only for a non-empty avatarThemeId; otherwise the frame
        // loads "" and keeps the default theme placeholder.
        if(gameExtra != null && !TextUtils.isEmpty(gameExtra.avatarThemeId)){
            themeid = ResourceManager.getAvatarTheme(gameExtra.avatarThemeId);
        }
        iv_portrait_box.setVisibility(View.VISIBLE);
        try {
            Glide.with(fragment).load(themeid).apply(new RequestOptions()
                    .placeholder(AvatarThemeDefaultId)).into(iv_portrait_box);
        } catch (Throwable th) {
        }
    }

    @Override
    public void onBind(String keyword, ConversationSearchResult searchResult, ConversationInfo conversationInfo) {
        // The item is stored even when it is null, but a null item skips binding, so the views
        // keep the content from their previous row.
        this.conversationInfo = conversationInfo;
        if (conversationInfo != null) {
            onbindView(conversationInfo);
        }
    }
}
