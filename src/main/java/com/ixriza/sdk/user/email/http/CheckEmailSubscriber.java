/*
 * Account-response subscriber for email checks; it parses the server's JSON into AccountInfo and
 * hands the result to the subclass.
 */
package com.ixriza.sdk.user.email.http;

import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;

public abstract class CheckEmailSubscriber extends UserAccountSubscriber {

    public CheckEmailSubscriber() {
    }

    public CheckEmailSubscriber(boolean showLoading) {
        super(showLoading);
    }

    @Override
    public void onSuccess(String result) throws Exception {
        AccountInfo accountInfo = AccountInfo.parseAccountInfo(result);
        // A null parse result is turned into an exception, so onParseAccountSuccess is only ever
        // called with a non-null AccountInfo.
        if (accountInfo == null) {
            throw new Exception("Server returned account info is null.");
        }
        onParseAccountSuccess(accountInfo);
    }

    @Override
    protected abstract void onParseAccountSuccess(AccountInfo info);

}
