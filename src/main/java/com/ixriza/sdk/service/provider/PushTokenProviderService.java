/*
 * Routed provider contract: implementations register under PUSH_TOKEN, and getPushToken returns
 * the current push token.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 提供 push token
 */
public interface PushTokenProviderService extends IProvider {

    String PUSH_TOKEN = "/push/token";

    String getPushToken();

}
