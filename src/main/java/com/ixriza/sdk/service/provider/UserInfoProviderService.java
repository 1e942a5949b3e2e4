/*
 * Routed provider contract under the USER_INFO path. It supplies the logged-in user's id and
 * session id.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 提供现有登录用户信息
 */
public interface UserInfoProviderService extends IProvider {

    String USER_INFO = "/user/info";

    String getUserId();

    String getSessionId();

}
