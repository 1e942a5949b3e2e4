/*
 * Notification content whose displayed text is a welcome string carried through a Parcel. The
 * class has no ContentTag, decode ignores payloads and encode returns null, so welcome is filled
 * only by the Parcel constructor.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessagePayload;

public class ChatRoomWelcomeNotificationContent extends NotificationMessageContent {
    /**
     * Private, with no setter shown, so a default-constructed instance formats as null.
     */
    private String welcome;

    public ChatRoomWelcomeNotificationContent() {

    }

    @Override
    public void decode(MessagePayload payload) {
    }

    @Override
    public MessagePayload encode() {
        return null;
    }

    @Override
    public String formatNotification(Message message) {
        // Returns the stored string as is, with no resource lookup or template.
        return welcome;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state. The Parcel constructor reads it back at the same
        // position.
        dest.writeString(this.welcome);
    }

    protected ChatRoomWelcomeNotificationContent(Parcel in) {
        super(in);
        this.welcome = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatRoomWelcomeNotificationContent> CREATOR = new Parcelable.Creator<ChatRoomWelcomeNotificationContent>() {
        @Override
        public ChatRoomWelcomeNotificationContent createFromParcel(Parcel source) {
            return new ChatRoomWelcomeNotificationContent(source);
        }

        @Override
        public ChatRoomWelcomeNotificationContent[] newArray(int size) {
            return new ChatRoomWelcomeNotificationContent[size];
        }
    };
}
