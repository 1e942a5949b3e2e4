/*
 * Base observer for account HTTP responses. onSuccess turns the response string into an
 * AccountInfo through the overridable onGetServerReturnedAccount and passes it to
 * AccountManager.updateAccount. For a normal user with a non-empty id it then starts a security
 * password status fetch, and finally hands the account to the subclass through
 * onParseAccountSuccess. A null parse result is thrown as an exception instead of being passed on.
 */
package com.ixriza.sdk.user.base.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

public abstract class UserAccountSubscriber extends SdkHttpResultObserver {

    public UserAccountSubscriber() {
    }

    public UserAccountSubscriber(boolean isShowToast) {
        super(isShowToast);
    }

    /**
     * Shows the no-response toast only when this observer was built with toasts enabled, then
     * still defers to the parent handling and returns its result.
     */
    @Override
    protected boolean handleNetworkUnavailableError(Throwable e) {
        // 网络连接不可用的时候提示用户没有网络
        if (isShowToast()) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(),
                    IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_no_response));
        }
        return super.handleNetworkUnavailableError(e);
    }

    @Override
    public void onSuccess(String value) throws Exception {
        AccountInfo accountInfo = onGetServerReturnedAccount(value);

        if (accountInfo == null) {
            throw new Exception("Server returned account info is null.");
        }

        // The object returned by updateAccount replaces the parsed one, so the status check and
        // the subclass callback both see that returned value, which may be null.
        accountInfo = AccountManager.getInstance().updateAccount(accountInfo);

        if ((accountInfo != null) && accountInfo.isNormalUser() && !TextUtils.isEmpty(accountInfo.getUserId())) {
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
        }

        onParseAccountSuccess(accountInfo);
    }

    /**
     * 当外界获得OneMT账号信息
     */
    protected abstract void onParseAccountSuccess(AccountInfo info);

    protected AccountInfo onGetServerReturnedAccount(String source) {
        return AccountInfo.parseAccountInfo(source);
    }
}
