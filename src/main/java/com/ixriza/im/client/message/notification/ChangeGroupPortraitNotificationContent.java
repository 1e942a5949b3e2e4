/*
 * Group notification for a portrait change, carrying g, o, n and n2 in a JSON payload.
 * formatNotification looks up the group's info to get a seller name, preferring bizTypeName and
 * falling back to bizType or "". It then picks one of two localized templates based on the
 * inherited fromSelf flag. Parceling adds o, n and n2, in that order, after the superclass state.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 112, flag = PersistFlag.Persist)
public class ChangeGroupPortraitNotificationContent extends GroupNotificationMessageContent {
    public String o;
    public String n;
    public String n2;

    public ChangeGroupPortraitNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // Null content leaves the fields as they were. Each absent key becomes "", and
            // malformed JSON is only logged.
            if (payload.binaryContent != null) {
                String strContent = new String(payload.binaryContent);
                JSONObject object = new JSONObject(strContent);
                g = object.optString("g");
                o = object.optString("o");
                n = object.optString("n");
                n2 = object.optString("n2");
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
            object.put("o", o);
            object.put("n", n);
            object.put("n2", n2);
            // Bytes use the platform default charset, which matches the new String call in decode.
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String result = "";
        // Everything, including the group lookup, sits inside the try. Any failure is logged and
        // the method returns the result reached so far, or "" if none.
        try {
            GroupInfo info = ChatManager.Instance().getGroupInfo(g, false);
            String sellerName = "";
            if (info != null && info.groupTextVoiceLevelExtra != null) {
                sellerName = info.groupTextVoiceLevelExtra.bizTypeName;
            }
            // A null or empty bizTypeName both fall through to bizType.
            if (TextUtils.isEmpty(sellerName)) {
                sellerName = (info != null && info.groupTextVoiceLevelExtra != null) ? info.groupTextVoiceLevelExtra.bizType : "";
            }
            // When fromSelf is set, the template takes only the seller name, as ${1}. Otherwise n
            // fills ${1} and the seller name fills ${2}. For example, n = "Ann" and seller "Shop"
            // produce the other-user template with Ann first and Shop second.
            if (fromSelf) {
                result = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_update_group_avatar_you_info_v5);
                result = result.replace("${1}", sellerName);
            } else {
                result = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_update_group_avatar_other_info_v5);
                result = result.replace("${1}", n);
                result = result.replace("${2}", sellerName);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.o);
        dest.writeString(this.n);
        dest.writeString(this.n2);
    }

    /**
     * Reads o, n and n2 in exactly the order writeToParcel wrote them. Changing one side without
     * the other shifts every field.
     */
    protected ChangeGroupPortraitNotificationContent(Parcel in) {
        super(in);
        this.o = in.readString();
        this.n = in.readString();
        this.n2 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChangeGroupPortraitNotificationContent> CREATOR = new Parcelable.Creator<ChangeGroupPortraitNotificationContent>() {
        @Override
        public ChangeGroupPortraitNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupPortraitNotificationContent(source);
        }

        @Override
        public ChangeGroupPortraitNotificationContent[] newArray(int size) {
            return new ChangeGroupPortraitNotificationContent[size];
        }
    };
}
