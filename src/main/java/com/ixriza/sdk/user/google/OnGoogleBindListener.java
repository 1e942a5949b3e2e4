package com.ixriza.sdk.user.google;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Outcome of binding Google to the logged-in account.
 */
public interface OnGoogleBindListener {

    /**
     * @param userInfo the account as it is after the bind
     */
    void onBindSuccess(IxriZaUserInfo userInfo);

    void onBindFailed();
}
