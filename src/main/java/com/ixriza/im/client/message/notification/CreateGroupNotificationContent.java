/*
 * Group notification for group creation. decode reads g, gn and on from a JSON payload, encode
 * writes the same three keys, and formatNotification fills on and gn into a localized template.
 * Parceling stores on and gn after the superclass state and reads them back in the same order.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.chat.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.remote.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 104, flag = PersistFlag.Persist)
public class CreateGroupNotificationContent extends GroupNotificationMessageContent {
    public CreateGroupNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // Null content is ignored. Keys missing from the JSON come back as "" from optString,
            // and a parse failure is only logged.
            if (payload.binaryContent != null) {
                String strContent = new String(payload.binaryContent);
                JSONObject object = new JSONObject(strContent);
                g = object.optString("g");
                gn = object.optString("gn");
                on = object.optString("on");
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
            // put drops a null field from the JSON, and decode then turns that absent key into "".
            object.put("g", g);
            object.put("on", on);
            object.put("gn", gn);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even when JSON building fails, with binaryContent not assigned in that case.
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String result = "";
        try {
            result = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_create_group_other_info_v5);
            // on fills ${1} and gn fills ${2}. If either is null, replace throws, and the catch
            // leaves result as the raw template or its partly filled form.
            result = result.replace("${1}", on);
            result = result.replace("${2}", gn);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.on);
        dest.writeString(this.gn);
    }

    /**
     * Order must mirror writeToParcel: superclass state, then on, then gn.
     */
    protected CreateGroupNotificationContent(Parcel in) {
        super(in);
        this.on = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreateGroupNotificationContent> CREATOR = new Parcelable.Creator<CreateGroupNotificationContent>() {
        @Override
        public CreateGroupNotificationContent createFromParcel(Parcel source) {
            return new CreateGroupNotificationContent(source);
        }

        @Override
        public CreateGroupNotificationContent[] newArray(int size) {
            return new CreateGroupNotificationContent[size];
        }
    };
}
