/*
 * Callbacks the SDK makes to the game about login results, reloads, account binding and user-info
 * changes; the one in use is held by UserCallbackManager.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

public interface OnUserCallbackListener {
    /**
     * 登陆失败
     */
    void onUserLoginFailed();

    /**
     * 登陆成功
     */
    void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo);

    /**
     * 需要重新加载游戏
     */
    void onUserReload();

    /**
     * 账号绑定成功
     */
    void onUserBound(@IxriZaAccountPlatform int accountPlatform);

    /**
     * 用户信息变化时回调
     */
    void onUserInfoChanged(int statusCode, IxriZaUserInfo ixriZaUserInfo);

    /**
     * The only status code defined here for onUserInfoChanged.
     */
    int USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED = 1;
}
