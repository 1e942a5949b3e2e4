/*
 * Shared base for group notices. It holds the short-named string fields that subclasses fill from
 * their JSON payloads, exposes t through getTargetId, and adds g to the parcel after the
 * notification fields.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

public abstract class GroupNotificationMessageContent extends NotificationMessageContent {

    public String g;
    public String o;
    public String on;
    public String t;
    public String tn;
    public String gn;


    public GroupNotificationMessageContent() {
    }


    public String getTargetId() {
        return t;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only g is parceled here; subclasses write any of the other fields they use themselves.
        dest.writeString(this.g);
    }

    protected GroupNotificationMessageContent(Parcel in) {
        super(in);
        this.g = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
