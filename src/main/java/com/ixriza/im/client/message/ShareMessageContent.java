package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something shared from the game: content is its title, extra the game's data.
 */
@ContentTag(type = 1003, flag = PersistFlag.Persist)
public class ShareMessageContent extends MessageContent {
    public String content;
    public String extra;

    public ShareMessageContent() {
    }

    public String getContent() {
        return content;
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                JSONObject object = new JSONObject(new String(payload.binaryContent));
                content = object.optString("content");
                extra = object.optString("extra");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        try {
            JSONObject object = new JSONObject();
            object.put("content", content);
            object.put("extra", extra);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeString(this.extra);
    }

    protected ShareMessageContent(Parcel in) {
        super(in);
        this.content = in.readString();
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<ShareMessageContent> CREATOR = new Parcelable.Creator<ShareMessageContent>() {
        @Override
        public ShareMessageContent createFromParcel(Parcel source) {
            return new ShareMessageContent(source);
        }

        @Override
        public ShareMessageContent[] newArray(int size) {
            return new ShareMessageContent[size];
        }
    };
}
