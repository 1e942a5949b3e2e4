/*
 * Group notice that private chat between members was allowed or disallowed, using the same JSON
 * layout as the other group notices: "g", "o", and "n" as a string. decode and encode convert
 * between that JSON and g, operator and type. formatNotification maps type and fromSelf to one of
 * four localized strings. Parceling appends operator and type after the parent fields, and they
 * are read back in the same order.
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

@ContentTag(type = 115, flag = PersistFlag.Persist)
public class GroupPrivateChatNotificationContent extends GroupNotificationMessageContent {
    public String operator;
    /**
     * 0 selects the open wording in formatNotification and any other value the close wording;
     * decode yields 0 when "n" is missing.
     */
    public int type;

    public GroupPrivateChatNotificationContent() {
    }


    @Override
    public void decode(MessagePayload payload) {
        try {
            if (payload.binaryContent != null) {
                String json = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(json);
                this.g = jsonObject.optString("g");
                this.operator = jsonObject.optString("o");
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
            // Concatenation stores the number as text, e.g. 0 becomes "0", which decode parses
            // back.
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
                // Here 0 maps to the open strings, whereas in the mute notice 0 maps to the off
                // strings.
                if (type == 0) {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_open_group_member_chat_you_info);
                } else {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_close_group_member_chat_you_info);
                }

            } else {
                if (type == 0) {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_open_group_member_chat_other_info);
                } else {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_close_group_member_chat_other_info);
                }
                // Only the other-person strings carry ${1}; it is replaced by the operator's
                // display name, looked up with g.
                baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
            }
        } catch (Throwable e) {

        }

        // Errors during formatting are swallowed, and the partly built text, possibly empty, is
        // returned.
        return baseInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Same order as the Parcel constructor reads: operator, then type.
        dest.writeString(this.operator);
        dest.writeInt(this.type);
    }

    protected GroupPrivateChatNotificationContent(Parcel in) {
        super(in);
        this.operator = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recreates instances through the protected Parcel constructor, so the parent fields are read
     * first.
     */
    public static final Parcelable.Creator<GroupPrivateChatNotificationContent> CREATOR = new Parcelable.Creator<GroupPrivateChatNotificationContent>() {
        @Override
        public GroupPrivateChatNotificationContent createFromParcel(Parcel source) {
            return new GroupPrivateChatNotificationContent(source);
        }

        @Override
        public GroupPrivateChatNotificationContent[] newArray(int size) {
            return new GroupPrivateChatNotificationContent[size];
        }
    };
}
