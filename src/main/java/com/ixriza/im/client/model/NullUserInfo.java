package com.ixriza.im.client.model;

/**
 * Stands for a user the client does not know yet: only the uid is set.
 */
public class NullUserInfo extends UserInfo {
    public NullUserInfo(String uid) {
        this.uid = uid;
        this.name = "<" + uid + ">";
    }
}
