/*
 * Public user model built from the SDK's AccountInfo. parse copies the type, id and name, fills
 * the original id and auth id from IxriZaIdentifier, and turns null Facebook fields into empty
 * strings. It never returns null: a null account, or any exception during the copy, gives an empty
 * instance, and the exception is logged. The remaining members are plain accessors.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

/**
 * 用户账号登录信息
 * <p/>
 * 请使用此Model
 */
@SuppressWarnings("unused")
public class IxriZaUserInfo {

    /**
     * Codes for the userType field; parse copies the account's type as is and does not check it
     * against these values.
     */
    public static final String USER_TYPE_GUEST = "01";
    public static final String USER_TYPE_NORMAL = "02";
    public static final String USER_TYPE_CHANNEL = "03";

    private String originalId;
    private String userType;
    private String userId;
    private String userName;
    private String authId;
    /**
     * Starts as an empty string, so even an instance from the no-argument constructor returns ""
     * for the Facebook id, while every other field, facebookUsername included, starts null.
     */
    private String facebookUserid = "";
    private String facebookUsername;

    public static IxriZaUserInfo parse(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return new IxriZaUserInfo();
        }

        try {
            IxriZaUserInfo ixriZaUserInfo = new IxriZaUserInfo();
            ixriZaUserInfo.setUserType(accountInfo.getUserType());
            ixriZaUserInfo.setUserId(accountInfo.getUserId());
            ixriZaUserInfo.setUserName(accountInfo.getName());
            // The original id comes from the device identifier, not from the account, so it is
            // filled even when the account carries no ids.
            ixriZaUserInfo.setOriginalId(IxriZaIdentifier.getInstance(
                    IxriZaCore.getApplicationContext()).getSdIdSync());
            // The session id wins when present. For example, an account with sessionId "abc" gets
            // authId "abc", while a null or "" session id falls back to the identifier's auth id.
            if (TextUtils.isEmpty(accountInfo.getSessionId())) {
                ixriZaUserInfo.setAuthId(IxriZaIdentifier.getInstance(
                        IxriZaCore.getApplicationContext()).getAuthIdSync());
            } else {
                ixriZaUserInfo.setAuthId(accountInfo.getSessionId());
            }
            // Null Facebook values become "", so an instance produced by this path never holds
            // null for these two fields.
            ixriZaUserInfo.setFacebookUserid(accountInfo.getFacebookId() == null ? "" : accountInfo.getFacebookId());
            ixriZaUserInfo.setFacebookUsername(accountInfo.getFacebookName() == null ? "" : accountInfo.getFacebookName());
            return ixriZaUserInfo;
        } catch (Exception e) {
            IxriZaLogger.logError(e);

            return new IxriZaUserInfo();
        }
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getFacebookUserid() {
        return facebookUserid;
    }

    public void setFacebookUserid(String facebookUserid) {
        this.facebookUserid = facebookUserid;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public void setFacebookUsername(String facebookUsername) {
        this.facebookUsername = facebookUsername;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "IxriZaUserInfo{" +
                "userType='" + userType + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", originalId='" + originalId + '\'' +
                ", authId='" + authId + '\'' +
                ", facebookUserid='" + facebookUserid + '\'' +
                ", facebookUsername='" + facebookUsername + '\'' +
                '}';
    }
}
