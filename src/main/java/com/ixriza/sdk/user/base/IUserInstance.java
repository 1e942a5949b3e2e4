package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * A login platform (email, Facebook, Google, ...) that follows the base module's logins through
 * UserInstanceManager.
 */
public interface IUserInstance {

    /**
     * A device or channel login is about to start.
     */
    void onBeforeLogin();

    /**
     * The server returned the logged-in account.
     */
    void onRemoteLoginSuccess(AccountInfo accountInfo);

    /**
     * The saved session of this account name is no longer valid.
     */
    void onRemoteVerifySessionIdFailed(String accountName);

    void onRemoteLoginFailed();
}
