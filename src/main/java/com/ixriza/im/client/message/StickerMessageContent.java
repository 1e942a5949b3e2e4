package com.ixriza.im.client.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sticker image, shown from localPath or else from remoteUrl.
 */
@ContentTag(type = 3, flag = PersistFlag.Persist)
public class StickerMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;
    public int width;
    public int height;

    public StickerMessageContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                JSONObject object = new JSONObject(new String(payload.binaryContent));
                localPath = object.optString("localPath");
                remoteUrl = object.optString("remoteUrl");
                width = object.optInt("width");
                height = object.optInt("height");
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
            object.put("localPath", localPath);
            object.put("remoteUrl", remoteUrl);
            object.put("width", width);
            object.put("height", height);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String digest(Message message) {
        return "[Sticker]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.localPath);
        dest.writeString(this.remoteUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected StickerMessageContent(Parcel in) {
        super(in);
        this.localPath = in.readString();
        this.remoteUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<StickerMessageContent> CREATOR = new Parcelable.Creator<StickerMessageContent>() {
        @Override
        public StickerMessageContent createFromParcel(Parcel source) {
            return new StickerMessageContent(source);
        }

        @Override
        public StickerMessageContent[] newArray(int size) {
            return new StickerMessageContent[size];
        }
    };
}
