package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Screens of the entry module (implementation: "/omt_sdk_entry/action").
 */
public interface EntryProviderService extends IProvider {

    void openThirdPartyLoginActivity(boolean isCreateOtherAccount);
}
