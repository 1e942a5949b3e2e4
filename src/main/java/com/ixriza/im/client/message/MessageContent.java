package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.MessagePayload;

/**
 * A message's content; each subclass names its wire type with @ContentTag.
 */
public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    protected MessageContent(Parcel in) {
    }

    public abstract void decode(MessagePayload payload);

    public abstract MessagePayload encode();

    /**
     * The short text shown for this content in lists and previews.
     */
    public String digest(Message message) {
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
