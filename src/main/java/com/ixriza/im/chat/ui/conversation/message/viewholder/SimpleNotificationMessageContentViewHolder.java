package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.notification.AddGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.BlackNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupNameNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupPortraitNotificationContent;
import com.ixriza.im.client.message.notification.CreateGroupNotificationContent;
import com.ixriza.im.client.message.notification.DismissGroupNotificationContent;
import com.ixriza.im.client.message.notification.ForbidNotificationContent;
import com.ixriza.im.client.message.notification.GroupJoinTypeNotificationContent;
import com.ixriza.im.client.message.notification.GroupMuteNotificationContent;
import com.ixriza.im.client.message.notification.GroupPrivateChatNotificationContent;
import com.ixriza.im.client.message.notification.GroupSetManagerChatNotificationContent;
import com.ixriza.im.client.message.notification.KickoffGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.message.notification.QuitGroupNotificationContent;

/**
 * The group and account notices, as the centred text the content formats.
 */
@MessageContentType({
        CreateGroupNotificationContent.class,
        AddGroupMemberNotificationContent.class,
        KickoffGroupMemberNotificationContent.class,
        QuitGroupNotificationContent.class,
        DismissGroupNotificationContent.class,
        ChangeGroupNameNotificationContent.class,
        ChangeGroupPortraitNotificationContent.class,
        GroupMuteNotificationContent.class,
        GroupJoinTypeNotificationContent.class,
        GroupPrivateChatNotificationContent.class,
        GroupSetManagerChatNotificationContent.class,
        ForbidNotificationContent.class,
        BlackNotificationContent.class
})
public class SimpleNotificationMessageContentViewHolder extends NotificationMessageContentViewHolder {
    TextView notificationTextView;

    public SimpleNotificationMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        notificationTextView = itemView.findViewById(R.id.notificationTextView);
    }

    @Override
    public void onBind(UiMessage message) {
        NotificationMessageContent content = (NotificationMessageContent) message.message.content;
        notificationTextView.setText(content.formatNotification(context.getContext(), message.message));
    }
}
