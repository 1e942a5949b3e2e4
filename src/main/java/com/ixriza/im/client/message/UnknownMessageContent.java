package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

/**
 * A content whose type this client does not know; the payload is kept as it came.
 */
@ContentTag(type = 0, flag = PersistFlag.Persist)
public class UnknownMessageContent extends MessageContent {
    private MessagePayload orignalPayload;

    public UnknownMessageContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        this.orignalPayload = payload;
    }

    @Override
    public MessagePayload encode() {
        return orignalPayload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orignalPayload == null ? 0 : orignalPayload.contentType);
        dest.writeByteArray(orignalPayload == null ? null : orignalPayload.binaryContent);
    }

    protected UnknownMessageContent(Parcel in) {
        super(in);
        this.orignalPayload = new MessagePayload();
        this.orignalPayload.contentType = in.readInt();
        this.orignalPayload.binaryContent = in.createByteArray();
    }

    public static final Parcelable.Creator<UnknownMessageContent> CREATOR = new Parcelable.Creator<UnknownMessageContent>() {
        @Override
        public UnknownMessageContent createFromParcel(Parcel source) {
            return new UnknownMessageContent(source);
        }

        @Override
        public UnknownMessageContent[] newArray(int size) {
            return new UnknownMessageContent[size];
        }
    };
}
