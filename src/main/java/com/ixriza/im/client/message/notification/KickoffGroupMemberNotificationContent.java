/*
 * Group notice that a member was removed. The JSON body carries "t", "tn" and "gn". decode copies
 * them into the inherited fields and into operatorId, and formatNotification fills tn and gn into
 * a localized template as ${1} and ${2}. Unlike the other group notices here, encode and decode do
 * not touch g or "o". The parcel layout adds t, tn and gn after the parent fields.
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

@ContentTag(type = 106, flag = PersistFlag.Persist)
public class KickoffGroupMemberNotificationContent extends GroupNotificationMessageContent {
    /**
     * Holds the same value as t once decode has run.
     */
    public String operatorId;

    public KickoffGroupMemberNotificationContent() {
    }


    @Override
    public void decode(MessagePayload payload) {
        try {
            // Without binary content, all fields keep their previous values.
            if (payload.binaryContent != null) {
                String json = new String(payload.binaryContent);
                JSONObject jsonObject = new JSONObject(json);
                this.t = jsonObject.optString("t");
                this.tn = jsonObject.optString("tn");
                this.gn = jsonObject.optString("gn");
                // The member removed ("t"): ConversationHandlerDispatcher drops the group conversation
                // when that is the current user, not when the current user removed someone.
                this.operatorId = this.t;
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
            jsonObject.put("t",this.t);
            jsonObject.put("tn",this.tn);
            jsonObject.put("gn",this.gn);
            payload.binaryContent = jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String formatNotification(Message message) {
        String base = "";
        try {
            base = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_remove_group_member_other_info_v5);
            // tn and gn come straight from the payload, so no member lookup through ChatManager is
            // needed. A null tn makes replace throw, and the catch then returns the raw template.
            base = base.replace("${1}", tn);
            base = base.replace("${2}", gn);
        } catch (Throwable e) {

        }

        return base;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: t, tn, gn after the parent fields.
        dest.writeString(this.t);
        dest.writeString(this.tn);
        dest.writeString(this.gn);
    }

    /**
     * Reads parent fields first, then t, tn and gn in the order writeToParcel wrote them.
     */
    protected KickoffGroupMemberNotificationContent(Parcel in) {
        super(in);
        this.t = in.readString();
        this.tn = in.readString();
        this.gn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KickoffGroupMemberNotificationContent> CREATOR = new Parcelable.Creator<KickoffGroupMemberNotificationContent>() {
        @Override
        public KickoffGroupMemberNotificationContent createFromParcel(Parcel source) {
            return new KickoffGroupMemberNotificationContent(source);
        }

        @Override
        public KickoffGroupMemberNotificationContent[] newArray(int size) {
            return new KickoffGroupMemberNotificationContent[size];
        }
    };
}
