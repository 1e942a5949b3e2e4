package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The logged-in account, for modules that must not depend on the account module
 * (implementation: "/omt_sdk_account_base/action").
 */
public interface AccountProviderService extends IProvider {

    String getSessionId();

    String getUserId();
}
