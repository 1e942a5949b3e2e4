package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.PushProviderService;

/**
 * The push token of the push module, or "" when that module is not registered or has no token.
 */
public class PushProvider {

    public static String getPushToken() {
        String pushToken = "";
        PushProviderService pushService = ARouterUtil.navigation(PushProviderService.class);
        if (pushService != null) {
            pushToken = pushService.getPushToken();
        }
        return pushToken == null ? "" : pushToken;
    }
}
