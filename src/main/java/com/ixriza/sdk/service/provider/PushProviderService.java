package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The push module's token (implementation: "/omt_sdk_push_base/action").
 */
public interface PushProviderService extends IProvider {

    String getPushToken();
}
