/*
 * Group notification for a group being dismissed, carrying only gn. decode and encode move gn
 * through a one-key JSON payload, and formatNotification substitutes it into a localized template.
 * Parceling stores gn after the superclass state.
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

@ContentTag(type = 108, flag = PersistFlag.Persist)
public class DismissGroupNotificationContent extends GroupNotificationMessageContent {
    public DismissGroupNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // Leaves gn unchanged for null content. An absent key yields "", and malformed JSON is
            // only logged.
            if (payload.binaryContent != null) {
                String strContent = new String(payload.binaryContent);
                JSONObject object = new JSONObject(strContent);
                gn = object.optString("gn");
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
            // A null gn is left out of the JSON entirely, so a round trip through encode and
            // decode gives "".
            object.put("gn", gn);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload comes back even if building the JSON failed, without binaryContent assigned.
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String result = "";
        try {
            // The catch covers a null context from getgContext() and a null gn passed to replace.
            // In the second case the unfilled template is returned.
            result = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_dismiss_group_you_info_v5);
            result = result.replace("${1}", gn);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.gn);
    }

    /**
     * Reads gn right after the superclass state, the same position writeToParcel used.
     */
    protected DismissGroupNotificationContent(Parcel in) {
        super(in);
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DismissGroupNotificationContent> CREATOR = new Parcelable.Creator<DismissGroupNotificationContent>() {
        @Override
        public DismissGroupNotificationContent createFromParcel(Parcel source) {
            return new DismissGroupNotificationContent(source);
        }

        @Override
        public DismissGroupNotificationContent[] newArray(int size) {
            return new DismissGroupNotificationContent[size];
        }
    };
}
