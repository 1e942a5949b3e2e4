/*
 * Caches IM login info in the app's private "config" SharedPreferences, one Gson-serialized JSON
 * entry per session. putString writes an entry, getImAuthInfoWithCache reads it back, and clean
 * blanks it. All three build the same key, sessionId_gameUid_deviceId_appId, so a read or clean
 * finds an entry only when the same session id, game uid, device id and IMParameter app id are
 * used as at write time.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

public class ImAuthCache {
    public static final String KEY_CONFIG = "config";

    /**
     * Record stored as JSON. The serialized names equal the field names, so the stored keys are
     * sessionid, gameuid, uid, token and line.
     */
    public static final class ImAuthInfo {
        @SerializedName("sessionid")
        public String sessionid;

        @SerializedName("gameuid")
        public String gameuid;

        @SerializedName("uid")
        public String uid;

        @SerializedName("token")
        public String token;

        /**
         * There is no setter for line, so putString assigns the field directly.
         */
        @SerializedName("line")
        public int line;

        public ImAuthInfo() {

        }

        public String getSessionid() {
            return sessionid;
        }

        public void setSessionid(String mSessionid) {
            this.sessionid = mSessionid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String mToken) {
            this.token = mToken;
        }

        public String getGameUid() {
            return gameuid;
        }

        public void setGameUid(String mGameUid) {
            this.gameuid = mGameUid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String mUid) {
            this.uid = mUid;
        }

        public int getLine() {
            return line;
        }
    }

    /**
     * Each call opens the same "config" file, so the three methods below always share one store.
     */
    private SharedPreferences getCacheSp(Context context) {
        return context.getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Returns true on every path, including when the key is absent or an exception is caught. It
     * overwrites the entry with "" instead of removing it, and getImAuthInfoWithCache treats "" as
     * absent. commit writes synchronously, so the entry is blank on disk before this returns.
     */
    public boolean clean(Context context, String sessionId, String gameUid) {
        try {
            SharedPreferences sp = getCacheSp(context);
            String key = "";
            String deviceId = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            key = sessionId + "_" + gameUid + "_" + deviceId + "_" + IMParameter.getInstance().getAppId();
            String oldStr = sp.getString(key, "");
            // If nothing is stored, the write is skipped.
            if (TextUtils.isEmpty(oldStr)) {
                return true;
            }
            sp.edit().putString(key, "").commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null when the entry is missing or blank, when JSON parsing throws, or when the
     * stored ids differ from the ones asked for.
     */
    public ImAuthInfo getImAuthInfoWithCache(Context context, String sessionId, String gameUid) {
        try {
            SharedPreferences sp = getCacheSp(context);
            String key = "";
            String deviceId = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
            // For example, sessionId "s1" and gameUid "g2" give the key "s1_g2_" followed by the
            // device id, "_" and the app id.
            key = sessionId + "_" + gameUid + "_" + deviceId + "_"+ IMParameter.getInstance().getAppId();

            String str = sp.getString(key, "");
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            Gson gson = new Gson();
            ImAuthInfo authInfo = gson.fromJson(str, ImAuthInfo.class);
            // The stored ids are checked again against the arguments. TextUtils.equals counts two
            // nulls as equal.
            if (TextUtils.equals(authInfo.getSessionid(), sessionId) && TextUtils.equals(authInfo.getGameUid(), gameUid)) {
                return authInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces any earlier entry under the same key. apply writes to disk in the background, but a
     * read straight after through the same SharedPreferences already sees the new value.
     */
    public void putString(Context context, String sessionid, String gameUid, String uid, String token, int line) {

        SharedPreferences sp = getCacheSp(context);
        ImAuthInfo authInfo = new ImAuthInfo();
        authInfo.setSessionid(sessionid);
        authInfo.setGameUid(gameUid);
        authInfo.setToken(token);
        authInfo.setUid(uid);
        authInfo.line = line;

        Gson gson = new Gson();
        String s = gson.toJson(authInfo);

        if (IMLogUtil.DEBUG) {
            String message = "s=" + s;
        }

        String key = "";
        // The key must be built exactly as in clean and getImAuthInfoWithCache, or those methods
        // will not find this entry.
        String deviceId = IxriZaIdentifier.getInstance(context).getDeviceIdSync();
        key = sessionid + "_" + gameUid + "_" + deviceId + "_"
                + IMParameter.getInstance().getAppId();
        sp.edit().putString(key, s).apply();
    }

}
