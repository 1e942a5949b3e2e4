package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content type 107: operatorId ("o") left group g. It has no text of its own, so it shows as "".
 */
@ContentTag(type = 107, flag = PersistFlag.Persist)
public class QuitGroupNotificationContent extends GroupNotificationMessageContent {
    public String operatorId;

    public QuitGroupNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                JSONObject object = new JSONObject(new String(payload.binaryContent));
                g = object.optString("g");
                operatorId = object.optString("o");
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
            object.put("g", g);
            object.put("o", operatorId);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.operatorId);
    }

    protected QuitGroupNotificationContent(Parcel in) {
        super(in);
        this.operatorId = in.readString();
    }

    public static final Parcelable.Creator<QuitGroupNotificationContent> CREATOR = new Parcelable.Creator<QuitGroupNotificationContent>() {
        @Override
        public QuitGroupNotificationContent createFromParcel(Parcel source) {
            return new QuitGroupNotificationContent(source);
        }

        @Override
        public QuitGroupNotificationContent[] newArray(int size) {
            return new QuitGroupNotificationContent[size];
        }
    };
}
