package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心账号信息
 * <p/>
 * The account the user centre returns (rspdata of login, register, bind, sync, getInfo, ...) and the
 * one kept in the "SdkAccount/AccountInfo" preference, in the same JSON, which is also the JSON the
 * 2.0 SDK kept under "UserCache/LastLoginedAccount".
 */
public class AccountInfo implements Cloneable {

    private static final String USER_TYPE_GUEST = "01";
    private static final String USER_TYPE_NORMAL = "02";

    @SerializedName("userid")
    private String userId;

    @SerializedName("sessionid")
    private String sessionId;

    /**
     * The email account name.
     */
    @SerializedName("name")
    private String name;

    /**
     * The verified email address; empty until the name has been verified.
     */
    @SerializedName("email")
    private String email;

    @SerializedName("usertype")
    private String userType;

    @SerializedName("image")
    private String image;

    @SerializedName("passportid")
    private String passportid;

    @SerializedName("fbid")
    private String facebookId;

    @SerializedName("fbname")
    private String facebookName;

    @SerializedName("ggname")
    private String googleName;

    @SerializedName("igname")
    private String instagramName;

    @SerializedName("qqname")
    private String qqName;

    @SerializedName("wxname")
    private String wechatName;

    @SerializedName("hwname")
    private String huaWeiName;

    @SerializedName("lastlogintime")
    private long lastLoginTime;

    @SerializedName("canautologin")
    private boolean canAutoLogin;

    /**
     * checkEmail: the email has a passport, the passport is in this game, the email must be
     * verified by code.
     */
    @SerializedName("ispassportcreated")
    private boolean passportcreated;

    @SerializedName("isprojectexisted")
    private boolean projectExisted;

    @SerializedName("isvalidflag")
    private boolean validflag;

    public AccountInfo() {
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed. Gson also yields null for
     * null or empty input.
     */
    public static AccountInfo parseAccountInfo(String source) {
        try {
            return new Gson().fromJson(source, AccountInfo.class);
        } catch (Exception e) {
            try {
                //上报
                if (!TextUtils.isEmpty(source)) {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("where", "AccountInfo|parseAccountInfo");
                    hashMap.put("what", source);
                    hashMap.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", hashMap);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null account serializes to the JSON literal "null", which parses back to null.
     */
    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        return new Gson().toJson(accountInfo);
    }

    /**
     * A field-by-field copy; every field is a String or a primitive.
     */
    @Override
    public AccountInfo clone() {
        try {
            return (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean isGuest() {
        return USER_TYPE_GUEST.equals(userType);
    }

    public boolean isNormalUser() {
        return USER_TYPE_NORMAL.equals(userType);
    }

    /**
     * Bound to a login channel: an email name or any third-party account.
     */
    public boolean hasBoundToChannel() {
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(facebookName)
                || !TextUtils.isEmpty(googleName) || !TextUtils.isEmpty(instagramName)
                || !TextUtils.isEmpty(qqName) || !TextUtils.isEmpty(wechatName)
                || !TextUtils.isEmpty(huaWeiName);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    public String getPassportid() {
        return passportid;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public String getQqName() {
        return qqName;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getHuaWeiName() {
        return huaWeiName;
    }

    public boolean isPassportcreated() {
        return passportcreated;
    }

    public boolean isProjectExisted() {
        return projectExisted;
    }

    public boolean isValidflag() {
        return validflag;
    }
}
