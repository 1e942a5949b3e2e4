/*
 * Notification content that carries no payload of its own and always renders the same localized
 * black-type tooltip. decode ignores the payload, encode returns an empty MessagePayload, and
 * parceling passes only through the superclass.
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

@ContentTag(type = 1002, flag = PersistFlag.Persist)
public class BlackNotificationContent extends NotificationMessageContent {
    public BlackNotificationContent() {

    }

    @Override
    public void decode(MessagePayload payload) {
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        return payload;
    }

    /**
     * Uses the caller's Context for resources. The one-argument overload below takes the context
     * held by ChatManager instead.
     */
    @Override
    public String formatNotification(Context context, Message message) {
        return context.getResources().getString(R.string.sdk_im_noifi_black_type_tooltip);
    }

    @Override
    public String formatNotification(Message message) {
        // There is no catch here, so a null context from getgContext() surfaces as an exception to
        // the caller.
        return ChatManager.getgContext().getResources().getString(R.string.sdk_im_noifi_black_type_tooltip);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Reads only superclass state, matching writeToParcel, which adds nothing.
     */
    protected BlackNotificationContent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BlackNotificationContent> CREATOR = new Parcelable.Creator<BlackNotificationContent>() {
        @Override
        public BlackNotificationContent createFromParcel(Parcel source) {
            return new BlackNotificationContent(source);
        }

        @Override
        public BlackNotificationContent[] newArray(int size) {
            return new BlackNotificationContent[size];
        }
    };
}
