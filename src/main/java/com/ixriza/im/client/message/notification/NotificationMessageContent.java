/*
 * Base for notices shown as system text. The conversation digest is the formatted notice itself,
 * and the Context overload falls back to the single-argument formatter unless a subclass overrides
 * it. The fromSelf flag travels through the parcel as one byte after the MessageContent fields.
 */
package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;

public abstract class NotificationMessageContent extends MessageContent {
    /**
     * Chooses between second-person and third-person wording in the subclasses'
     * formatNotification.
     */
    public boolean fromSelf;


    public NotificationMessageContent() {
    }

    @Override
    public String digest(Message message) {
        return formatNotification(message);
    }

    public String formatNotification(Context context, Message message) {
        return formatNotification(message);
    }

    public abstract String formatNotification(Message message);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as 1 or 0; the Parcel constructor treats any nonzero byte as true.
        dest.writeByte(this.fromSelf ? (byte) 1 : (byte) 0);
    }

    protected NotificationMessageContent(Parcel in) {
        super(in);
        this.fromSelf = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
