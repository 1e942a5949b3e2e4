/*
 * Group notice that the group's join policy changed, stored as JSON with keys "g", "o" (operator)
 * and "n" (the policy number written as a string). decode fills g, operator and type from the
 * payload and encode writes them back. formatNotification picks one of six localized strings by
 * type and fromSelf, putting the operator's group display name in place of ${1} when someone else
 * made the change. Parceling appends operator and type after what the parent classes write, and
 * the Parcel constructor reads them back in that same order.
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

@ContentTag(type = 114, flag = PersistFlag.Persist)
public class GroupJoinTypeNotificationContent extends GroupNotificationMessageContent {
    /**
     * Passed with g to ChatManager.getGroupMemberDisplayName to name who changed the policy.
     */
    public String operator;
    public int type;        // 0 open  1 invite   2 close


    public GroupJoinTypeNotificationContent() {
    }


    @Override
    public void decode(MessagePayload payload) {
        try {
            // A payload without binary content leaves every field at its current value.
            if (payload.binaryContent != null) {
                String json = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(json);
                this.g = jsonObject.optString("g");
                this.operator = jsonObject.optString("o");
                // "n" is stored as text, so it is read with a default of "0" and then parsed; a
                // missing key therefore gives type 0, the open policy.
                this.type = Integer.parseInt(jsonObject.optString("n","0"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; fields assigned before the failure keep their new
            // values and the rest stay unchanged.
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
            // Concatenation writes the number as text, e.g. type 2 becomes "2", matching the
            // string parse in decode.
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
            // A type outside 0 to 2 matches no case, so the method returns the empty string.
            switch (type) {
                case 0:   // 打开
                    // fromSelf selects the second-person wording, which has no placeholder; only
                    // the other-person wording needs the operator's name.
                    if (fromSelf) {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_open_join_group_you_info);
                    } else {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_open_join_group_other_info);
                        baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }
                    break;
                case 1:    // 邀请
                    if (fromSelf) {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_invite_group_member_join_you_info);
                    } else {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_invite_group_member_join_other_info);
                        baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }
                    break;
                case 2:  // 关闭
                    if (fromSelf) {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_close_join_group_you_info);
                    } else {
                        baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_close_join_group_other_info);
                        baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                    }
                    break;
            }
        } catch (Throwable e) {

        }


        // Any Throwable above is swallowed, so the caller gets whatever baseInfo held at that
        // point: the empty string if the resource lookup failed, or the raw template if the
        // display-name lookup threw.
        return baseInfo;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: operator, then type, both after the parent
        // fields.
        dest.writeString(this.operator);
        dest.writeInt(this.type);
    }

    protected GroupJoinTypeNotificationContent(Parcel in) {
        super(in);
        this.operator = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, so the parent classes read
     * their fields before operator and type.
     */
    public static final Parcelable.Creator<GroupJoinTypeNotificationContent> CREATOR = new Parcelable.Creator<GroupJoinTypeNotificationContent>() {
        @Override
        public GroupJoinTypeNotificationContent createFromParcel(Parcel source) {
            return new GroupJoinTypeNotificationContent(source);
        }

        @Override
        public GroupJoinTypeNotificationContent[] newArray(int size) {
            return new GroupJoinTypeNotificationContent[size];
        }
    };
}
