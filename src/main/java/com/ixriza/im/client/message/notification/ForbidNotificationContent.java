/*
 * Notification content with no fields of its own. encode yields an empty MessagePayload, decode
 * reads nothing, and both formatNotification variants return the same fixed forbid tooltip string.
 * Parceling goes through the parent chain only, so the fromSelf flag and whatever MessageContent
 * writes are all that survive a trip through a Parcel. CREATOR and the Parcel constructor must
 * stay paired with writeToParcel.
 */
package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.chat.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.remote.ChatManager;

/**
 * Registered under content type 1001 and persisted; that type number links a stored or received
 * message back to this class.
 */
@ContentTag(type = 1001, flag = PersistFlag.Persist)
public class ForbidNotificationContent extends NotificationMessageContent {


    public ForbidNotificationContent() {
    }


    @Override
    public MessagePayload encode() {
        // Left without binary content, since the notice carries no fields to serialize.
        MessagePayload payload = new MessagePayload();
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        // Reaches the resources through the global context kept by ChatManager, while the
        // two-argument overload uses the caller's context; both resolve the same string, so the
        // message argument plays no part in either.
        String baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_notifi_message_forbid_tooltip);
        return baseInfo;
    }

    @Override
    public String formatNotification(Context context, Message message) {
        return context.getResources().getString(R.string.sdk_im_notifi_message_forbid_tooltip);
    }

    @Override
    public void decode(MessagePayload payload) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ForbidNotificationContent> CREATOR = new Parcelable.Creator<ForbidNotificationContent>() {
        @Override
        public ForbidNotificationContent createFromParcel(Parcel source) {
            return new ForbidNotificationContent(source);
        }

        @Override
        public ForbidNotificationContent[] newArray(int size) {
            return new ForbidNotificationContent[size];
        }
    };

    protected ForbidNotificationContent(Parcel in) {
        super(in);
    }
}
