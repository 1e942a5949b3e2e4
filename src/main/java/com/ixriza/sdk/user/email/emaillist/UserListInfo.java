package com.ixriza.sdk.user.email.emaillist;

/**
 * One remembered email account as UserListStore keeps it in "SdkEmail/UserList" (the same JSON the
 * 2.0 SDK kept, which the account base copies over).
 */
public class UserListInfo {

    private String name;
    private String userid;
    /**
     * The last login, in milliseconds; the list is ordered by it, newest first.
     */
    private long logintime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }
}
