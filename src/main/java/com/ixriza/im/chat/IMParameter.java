/*
 * Keeps one process-wide set of chat session values: app and user ids, language, game version,
 * server, session and display settings. The setters for app id, game user id and language record
 * in the isSwitch* flags whether a non-empty earlier value was replaced by a different one. The
 * server id and the message extra are also kept as small JSON strings.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMParameter {

    /**
     * Set by the constructor, so it stays null until getInstance first creates the instance.
     */
    public static String IM_VERSION;

    private int alpha;
    private int blurRadius;
    public String mAppId;
    public String mAppKey;
    public String mClientId;
    public String mGameUid;
    public String mGameVersion;
    public String mLanguage;
    public String mServerId;
    public String mSessionId;
    public String serverid;

    /**
     * Each flag reflects only the latest call to its setter.
     */
    public boolean isSwitchAppId;
    public boolean isSwitchGameUid;
    public boolean isSwitchLanguage;
    private double bottomHeight;
    private String sendMessageExtr;

    private boolean showExpandSwitch = true;

    /**
     * -1 matches neither USER_SWITCH constant in Config, so chat pages open until another value is
     * set.
     */
    private long userSwitch = -1;

    public static IMParameter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getAlpha() {
        return alpha;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public double getBottomHeight() {
        return bottomHeight;
    }

    public String getConnectServerId() {
        return mServerId;
    }

    public String getGameUid() {
        return mGameUid;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getSendMessageExtr() {
        // Built on first use as {"appId": mAppId} and then cached. A null app id is dropped by
        // JSONObject.put, which gives "{}", and that result is cached too.
        if (TextUtils.isEmpty(sendMessageExtr)) {
            try {
                JSONObject object = new JSONObject();
                object.put("appId", mAppId);
                sendMessageExtr = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendMessageExtr;
    }

    public String getServerid() {
        return serverid;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public long getUserSwitch() {
        return userSwitch;
    }

    public boolean isShowExpandSwitch() {
        return showExpandSwitch;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setAppId(String appId) {
        // Becomes true only when an earlier non-empty id is replaced by a different one. From null
        // to "a" gives false, "a" to "b" gives true, and "b" to "b" gives false.
        if (!TextUtils.isEmpty(mAppId) && !TextUtils.equals(mAppId, appId)) {
            isSwitchAppId = true;
        } else {
            isSwitchAppId = false;
        }

        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBottomHeight(double bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setGameUid(String gameUid) {
        // Same rule as setAppId: an empty earlier value never counts as a switch.
        if (!TextUtils.isEmpty(mGameUid) && !TextUtils.equals(mGameUid, gameUid)) {
            isSwitchGameUid = true;
        } else {
            isSwitchGameUid = false;
        }

        mGameUid = gameUid;
    }

    public void setGameVersion(String gameVersion) {
        mGameVersion = gameVersion;
    }

    public void setLanguage(String language) {
        // Same rule again, so only a change from one non-empty language to another sets the flag.
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.equals(mLanguage, language)) {
            isSwitchLanguage = true;
        } else {
            isSwitchLanguage = false;
        }

        mLanguage = language;
    }

    public void setServerId(String serverid) {
        // Keeps the raw id in serverid and a JSON copy in mServerId. For example, "s1" gives
        // {"serverId":"s1"}, which getConnectServerId returns.
        this.serverid = serverid;

        JSONObject object = new JSONObject();
        try {
            object.put("serverId", serverid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mServerId = object.toString();
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setShowExpandSwitch(boolean showExpandSwitch) {
        this.showExpandSwitch = showExpandSwitch;
    }

    public void setUserSwitch(long userSwitch) {
        this.userSwitch = userSwitch;
    }

    private IMParameter() {
        IM_VERSION = "1.1.0";
    }

    private static final class SingletonHolder {
        private static final IMParameter INSTANCE = new IMParameter();
    }
}
