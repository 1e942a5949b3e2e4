/*
 * Keeps the current logged-in account in memory and mirrors it as JSON in the SdkAccount shared
 * preferences, along with channel info and a V3 login business-error flag. updateAccount is the
 * main entry: it stamps the login time, enables auto-login, persists the account, clears the error
 * flag and notifies listeners. The session, id and email getters use the in-memory account when
 * one is set and otherwise read the stored one. In that fallback, a missing account or an empty
 * value gives an empty string.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息管理
 */


public final class AccountManager {

    public static final String SP_NAME = "SdkAccount";
    public static final String SP_KEY_CHANNEL = "ChanelInfo";
    public static final String SP_KEY_ACCOUNT_INFO = "AccountInfo";
    public static String SP_KEY_V3_LOGIN_BUSINESS_ERROR = "V3LoginBusinessError";

    /**
     * The holder idiom builds INSTANCE when InstanceHolder is first loaded, which is on the first
     * getInstance call, and JVM class loading makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Built with the singleton, so IxriZaCore's application context must exist before the first
     * getInstance call.
     */
    private SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    private AccountInfo loginedAccount;


    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo loginedAccount);
    }

    /**
     * The register method keeps out nulls and duplicates, and listeners are notified in
     * registration order.
     */
    private List<OnAccountInfoChangedListener> accountInfoChangedListenerList = new ArrayList<>();

    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        if (listener != null && !accountInfoChangedListenerList.contains(listener)) {
            accountInfoChangedListenerList.add(listener);
        }
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        if (listener != null && accountInfoChangedListenerList.contains(listener)) {
            accountInfoChangedListenerList.remove(listener);
        }
    }

    private AccountManager() {

    }

    /**
     * Drops the in-memory account and then overwrites the stored account with an empty string, so
     * later getters find neither a current nor a stored account.
     */
    public void reset() {
        clear();
        saveAccountToSp("");
    }

    /**
     * Synchronized along with getAccountFromSp, so a write and a read of the account key do not
     * interleave.
     */
    public synchronized void saveAccountToSp(String accountInfo) {
        sharedPrefUtil.putString(SP_KEY_ACCOUNT_INFO, accountInfo);
    }

    /**
     * Serialises the account with AccountInfo.parseAccountInfoToJsonStr and stores it through the
     * synchronized string overload.
     */
    public void saveAccountToSp(AccountInfo accountInfo) {
        saveAccountToSp(AccountInfo.parseAccountInfoToJsonStr(accountInfo));
    }

    public synchronized AccountInfo getAccountFromSp() {
        String accountStr = sharedPrefUtil.getString(SP_KEY_ACCOUNT_INFO);
        return AccountInfo.parseAccountInfo(accountStr);
    }

    /**
     * updateAccount resets this flag to false on every successful account update.
     */
    public void saveV3LoginBusinessError(boolean error) {
        sharedPrefUtil.putBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR, error);
    }

    public boolean getV3LoginBusinessError() {
        return sharedPrefUtil.getBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR);
    }

    /**
     * Stores the channel as JSON under SP_KEY_CHANNEL, replacing any channel saved before.
     */
    public void saveChannelInfo(String userId, String channelCode, String channelUserId) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setUserId(userId);
        channelInfo.setChannelCode(channelCode);
        channelInfo.setChannelUser(channelUserId);
        sharedPrefUtil.putString(SP_KEY_CHANNEL, ChannelInfo.parseChannelInfoToJsonStr(channelInfo));
    }

    public ChannelInfo getChannelInfoFromSp() {
        // Passes an empty string to the parser when no channel has been saved.
        String channelInfo = sharedPrefUtil.getString(SP_KEY_CHANNEL, "");
        return ChannelInfo.parseChannelInfo(channelInfo);
    }

    /**
     * Example: with no in-memory account and a stored account whose session id is null, the result
     * is "". With an in-memory account, its value is returned as is, even if null.
     */
    public synchronized String getSessionId() {
        String sessionId = "";
        if (loginedAccount == null) {
            AccountInfo accountInfoSp = getAccountFromSp();
            if (accountInfoSp != null) {
                sessionId = accountInfoSp.getSessionId();
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = "";
                }
            }
        } else {
            sessionId = loginedAccount.getSessionId();
        }
        return sessionId;
    }

    /**
     * Returns the account's getName() value and follows the same fallback rules as getSessionId.
     */
    public synchronized String getEmail() {
        String email = "";
        if (loginedAccount == null) {
            AccountInfo accountInfoSp = getAccountFromSp();
            if (accountInfoSp != null) {
                email = accountInfoSp.getName();
                if (TextUtils.isEmpty(email)) {
                    email = "";
                }
            }
        } else {
            email = loginedAccount.getName();
        }
        return email;
    }

    public synchronized String getUserId() {
        String userId = "";
        if (loginedAccount == null) {
            AccountInfo accountInfoSp = getAccountFromSp();
            if (accountInfoSp != null) {
                userId = accountInfoSp.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
            }
        } else {
            userId = loginedAccount.getUserId();
        }
        return userId;
    }

    /**
     * Builds a guest with user type "01", the device id as user id, empty text fields and
     * auto-login on. It is neither stored nor made current here; passing it to updateAccount does
     * both.
     */
    public AccountInfo createGuestAccount() {
        AccountInfo guestAccount = new AccountInfo();
        guestAccount.setUserType("01");
        guestAccount.setUserId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync());
        guestAccount.setSessionId("");
        guestAccount.setEmail("");
        guestAccount.setName("");
        guestAccount.setImage("");
        guestAccount.setLastLoginTime(System.currentTimeMillis());
        guestAccount.setCanAutoLogin(true);
        return guestAccount;
    }

    /**
     * Sets the reference only; it skips the timestamp, persistence, flag reset and listener calls
     * that updateAccount performs.
     */
    synchronized void setLoginedAccount(AccountInfo loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    public synchronized AccountInfo getLoginedAccount() {
        // Hands back a clone rather than the held instance.
        return loginedAccount == null ? null : loginedAccount.clone();
    }

    /**
     * A missing account yields an empty IxriZaUserInfo, never null.
     */
    public IxriZaUserInfo getIxriZaUserInfo() {
        if(loginedAccount == null) {
            return new IxriZaUserInfo();
        } else {
            return IxriZaUserInfo.parse(loginedAccount);
        }
    }

    /**
     * Clears only the in-memory account; the stored copy remains, so the getters fall back to it
     * afterwards.
     */
    public void clear() {
        this.loginedAccount = null;
    }

    public synchronized AccountInfo updateAccount(AccountInfo accountInfo) {
        // Null input leaves all state untouched and returns a clone of the current account, or
        // null if there is none.
        if (accountInfo == null) {
            return loginedAccount == null ? null : loginedAccount.clone();
        }
        setLoginedAccount(accountInfo);
        // setLoginedAccount keeps the caller's reference, so the caller's own object receives the
        // new login time and auto-login flag.
        loginedAccount.setLastLoginTime(System.currentTimeMillis());
        loginedAccount.setCanAutoLogin(true);
        saveAccountToSp(loginedAccount);
        saveV3LoginBusinessError(false);
        // Listeners receive the held instance rather than a clone, and they run while this
        // object's lock is held.
        for (OnAccountInfoChangedListener changedListener : accountInfoChangedListenerList) {
            if (changedListener != null) {
                changedListener.onAccountInfoChanged(loginedAccount);
            }
        }
        // The caller gets a clone, separate from the instance now held and stored.
        return loginedAccount.clone();
    }

}
