/*
 * Group notification for a name change. decode and encode move g and gn through a JSON payload.
 * formatNotification builds a localized line from the new name and a seller name looked up from
 * the group's info. The seller name prefers groupTextVoiceLevelExtra.bizTypeName, falls back to
 * bizType, and is "" when no group info or extra is available. Parceling writes g and gn after the
 * superclass state and reads them back in the same order.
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

@ContentTag(type = 110, flag = PersistFlag.Persist)
public class ChangeGroupNameNotificationContent extends GroupNotificationMessageContent {
    public ChangeGroupNameNotificationContent() {
    }

    @Override
    public void decode(MessagePayload payload) {
        try {
            // Null content leaves g and gn unchanged. Absent keys decode to "", and bad JSON is
            // only logged.
            if (payload.binaryContent != null) {
                String strContent = new String(payload.binaryContent);
                JSONObject object = new JSONObject(strContent);
                g = object.optString("g");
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
            object.put("g", g);
            object.put("gn", gn);
            payload.binaryContent = object.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is returned even if JSON building failed, in which case binaryContent is not
        // assigned here.
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        // A null result from getGroupInfo is handled below by leaving sellerName empty.
        GroupInfo info = ChatManager.Instance().getGroupInfo(g, false);
        String sellerName = "";
        if (info != null && info.groupTextVoiceLevelExtra != null) {
            sellerName = info.groupTextVoiceLevelExtra.bizTypeName;
        }
        // TextUtils.isEmpty treats null and "" alike, so a null bizTypeName also triggers the
        // bizType fallback.
        if (TextUtils.isEmpty(sellerName)) {
            sellerName = (info != null && info.groupTextVoiceLevelExtra != null) ? info.groupTextVoiceLevelExtra.bizType : "";
        }
        String result = "";
        try {
            result = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_modify_group_name_you_info_v5);
            // If sellerName or gn is null, replace throws. The catch then keeps whatever result
            // held last, for example the template with ${1} still in it.
            result = result.replace("${1}", sellerName);
            result = result.replace("${2}", gn);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.g);
        dest.writeString(this.gn);
    }

    protected ChangeGroupNameNotificationContent(Parcel in) {
        super(in);
        this.g = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChangeGroupNameNotificationContent> CREATOR = new Parcelable.Creator<ChangeGroupNameNotificationContent>() {
        @Override
        public ChangeGroupNameNotificationContent createFromParcel(Parcel source) {
            return new ChangeGroupNameNotificationContent(source);
        }

        @Override
        public ChangeGroupNameNotificationContent[] newArray(int size) {
            return new ChangeGroupNameNotificationContent[size];
        }
    };
}
