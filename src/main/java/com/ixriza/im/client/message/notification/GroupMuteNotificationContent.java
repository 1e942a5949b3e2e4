/*
 * Group notice that muting for the group was switched on or off, kept as JSON under "g", "o" and
 * "n", like the other group notices here. decode and encode move g, operator and type between that
 * JSON and the fields. formatNotification chooses one of four localized lines from type and
 * fromSelf. Parceling adds operator and type after the parent fields.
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

@ContentTag(type = 113, flag = PersistFlag.Persist)
public class GroupMuteNotificationContent extends GroupNotificationMessageContent {
    public String operator;
    public int type;    // 0 close mute, otherwise open mute

    public GroupMuteNotificationContent() {
    }


    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String json = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(json);
                this.g = jsonObject.optString("g");
                this.operator = jsonObject.optString("o");
                // A missing "n" defaults to 0, which formatNotification reads as muting switched
                // off.
                this.type = Integer.parseInt(jsonObject.optString("n","0"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload =  new MessagePayload();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("g",this.g);
            jsonObject.put("o",this.operator);
            jsonObject.put("n",type + "");

            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String baseInfo = "";

        try {
            if (fromSelf) {
                // Only 0 selects the off wording; any other number, e.g. 1 or 5, gives the on
                // wording.
                if (type == 0) {
                    baseInfo = ChatManager.Instance().getgContext().getResources().getString(R.string.sdk_im_noti_close_banned_you_info);
                } else {
                    baseInfo = ChatManager.Instance().getgContext().getResources().getString(R.string.sdk_im_noti_open_banned_you_info);
                }

            } else {
                if (type == 0) {
                    baseInfo = ChatManager.Instance().getgContext().getResources().getString(R.string.sdk_im_noti_close_banned_other_info);
                } else {
                    baseInfo = ChatManager.Instance().getgContext().getResources().getString(R.string.sdk_im_noti_open_banned_other_info);
                }
                // Only the third-person strings get a name for ${1}. It is looked up by g and
                // operator at format time, so it reflects current member data, not anything stored
                // in the payload.
                baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
            }

        }catch (Throwable t) {

        }
        // A Throwable anywhere above is swallowed and the text built so far is returned, which is
        // empty if the resource lookup itself failed.
        return baseInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent fields in the same order the Parcel constructor reads them.
        dest.writeString(this.operator);
        dest.writeInt(this.type);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: parent fields, then operator, then type.
     */
    protected GroupMuteNotificationContent(Parcel in) {
        super(in);
        this.operator = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupMuteNotificationContent> CREATOR = new Parcelable.Creator<GroupMuteNotificationContent>() {
        @Override
        public GroupMuteNotificationContent createFromParcel(Parcel source) {
            return new GroupMuteNotificationContent(source);
        }

        @Override
        public GroupMuteNotificationContent[] newArray(int size) {
            return new GroupMuteNotificationContent[size];
        }
    };
}
