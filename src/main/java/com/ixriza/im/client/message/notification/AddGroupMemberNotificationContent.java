/*
 * Group notification content for members being added. decode reads the gn and on strings from a
 * JSON payload, encode writes them back, and formatNotification fills them into a localized
 * template. Parcel writing and reading keep the same field order after the superclass state, so a
 * round trip through CREATOR restores on and gn.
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

@ContentTag(type = 105, flag = PersistFlag.Persist)
public class AddGroupMemberNotificationContent extends GroupNotificationMessageContent {
    public AddGroupMemberNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // A null binaryContent leaves the fields untouched. Missing keys become "" through
            // optString, and malformed JSON is only logged.
            if (payload.binaryContent != null) {
                String strContent = new String(payload.binaryContent);
                JSONObject object = new JSONObject(strContent);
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
            object.put("gn", gn);
            object.put("on", on);
            // Bytes use the platform default charset, which matches the new String call in decode.
            payload.binaryContent = object.toString().getBytes();
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON fails, so callers get null here rather than an empty
        // payload.
        return null;
    }

    @Override
    public String formatNotification(Message message) {
        try {
            // on replaces ${1} and gn replaces ${2}. A null value, or a null context from
            // getgContext(), throws, and the catch below turns that into an empty string.
            return ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_invite_join_group_you_info_v5)
                    .replace("${1}", on)
                    .replace("${2}", gn);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.on);
        dest.writeString(this.gn);
    }

    /**
     * Must read in the same order writeToParcel wrote: superclass state, then on, then gn.
     */
    protected AddGroupMemberNotificationContent(Parcel in) {
        super(in);
        this.on = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AddGroupMemberNotificationContent> CREATOR = new Parcelable.Creator<AddGroupMemberNotificationContent>() {
        @Override
        public AddGroupMemberNotificationContent createFromParcel(Parcel source) {
            return new AddGroupMemberNotificationContent(source);
        }

        @Override
        public AddGroupMemberNotificationContent[] newArray(int size) {
            return new AddGroupMemberNotificationContent[size];
        }
    };
}
