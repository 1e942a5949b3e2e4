/*
 * Base for IUserInstance implementations that gives empty defaults for four login callbacks, so
 * subclasses override only those they need. It adds helpers that forward login and register
 * reports to ReportProvider and game reloads to the LoginManager singleton.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.model.AccountInfo;

public abstract class AbstractUserInstance implements IUserInstance {

    @Override
    public void onBeforeLogin() {
        // NOP
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        // NOP
    }

    @Override
    public void onRemoteVerifySessionIdFailed(String msg) {
        // NOP
    }

    @Override
    public void onRemoteLoginFailed() {
        // NOP
    }

    public void reportLogin() {
        ReportProvider.reportLogin();
    }

    public void reportRegister() {
        ReportProvider.reportRegister();
    }

    public void handleReloadGame() {
        LoginManager.getInstance().handleGameReload();
    }

}
