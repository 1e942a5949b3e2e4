/*
 * Group notice that one or more members were made managers or lost manager rights. The JSON body
 * holds "g", "o", "n" (type as a string) and "ms", an array of member ids; decode rebuilds
 * memberIds from that array and encode writes it back. formatNotification joins the members'
 * display names and fills them into a localized template chosen by type and fromSelf, adding the
 * operator's name when someone else acted. Parceling appends operator, type and the member id list
 * after the parent fields.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentTag(type = 117, flag = PersistFlag.Persist)
public class GroupSetManagerChatNotificationContent extends GroupNotificationMessageContent {
    /**
     * Filled by decode or the Parcel constructor. formatNotification tolerates null, but encode
     * iterates the list directly, so it has to be set before encoding.
     */
    public List<String> memberIds;
    public String operator;
    public int type;  // 0 cancel    1  set


    public GroupSetManagerChatNotificationContent() {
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

                // getJSONArray throws JSONException when "ms" is missing or not an array, which
                // lands in the catch below with memberIds untouched; g, operator and type are
                // already assigned by then.
                JSONArray jsonArray = jsonObject.getJSONArray("ms");
                // A fresh list replaces any earlier one, so decoding twice does not accumulate
                // ids.
                memberIds = new ArrayList<String>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        memberIds.add(jsonArray.getString(i));
                    }
                }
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
            JSONArray jsonArray = new JSONArray();
            // Each id is added in list order, matching the index order decode reads them back in.
            for (String m : memberIds) {
                jsonArray.put(m);
            }
            jsonObject.put("ms",jsonArray);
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
            // Each name is preceded by a space, e.g. two members named A and B give " A B"; an
            // empty or null list leaves names empty.
            StringBuilder names = new StringBuilder();
            if (null != memberIds) {
                for (String mId : memberIds) {
                    names.append(" ");
                    names.append(ChatManager.Instance().getGroupMemberDisplayName(g, mId));
                }
            }

            // The second-person templates use different placeholders: the cancel string takes the
            // names as ${1}, the setup string as ${2}.
            if (fromSelf) {
                if (type == 0) {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_cancel_manager_you_info);
                    baseInfo = baseInfo.replace("${1}", names.toString());
                } else {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_setup_manager_you_info);
                    baseInfo = baseInfo.replace("${2}", names.toString());
                }

            } else {
                if (type == 0) {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_cancel_manager_other_info);
                } else {
                    baseInfo = ChatManager.getgContext().getResources().getString(R.string.sdk_im_noti_setup_manager_other_info);
                }
                // In the third-person templates, ${1} is the operator and ${2} is the member
                // names.
                baseInfo = baseInfo.replace("${1}", ChatManager.Instance().getGroupMemberDisplayName(g, operator));
                baseInfo = baseInfo.replace("${2}", names.toString());
            }
        } catch (Throwable t) {

        }
        // Any Throwable above is swallowed, and the text built up to that point is returned.
        return baseInfo;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.operator);
        dest.writeInt(this.type);
        // Written last, after operator and type; the Parcel constructor reads it back with
        // createStringArrayList in the same position.
        dest.writeStringList(this.memberIds);
    }

    protected GroupSetManagerChatNotificationContent(Parcel in) {
        super(in);
        this.operator = in.readString();
        this.type = in.readInt();
        this.memberIds = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupSetManagerChatNotificationContent> CREATOR = new Parcelable.Creator<GroupSetManagerChatNotificationContent>() {
        @Override
        public GroupSetManagerChatNotificationContent createFromParcel(Parcel source) {
            return new GroupSetManagerChatNotificationContent(source);
        }

        @Override
        public GroupSetManagerChatNotificationContent[] newArray(int size) {
            return new GroupSetManagerChatNotificationContent[size];
        }
    };
}
