/*
 * Fetches the current user id and session id from the account service that ARouterUtil.navigation
 * resolves afresh on each call. Both methods return an empty string, never null, when the service
 * cannot be found or reports null.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.AccountProviderService;

public class AccountProvider {

    public static String getUserId() {
        String userId = "";
        AccountProviderService accountProviderService = ARouterUtil.navigation(AccountProviderService.class);
        if (accountProviderService != null) {
            userId = accountProviderService.getUserId();
        }
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public static String getSessionId() {
        String sessionId = "";
        AccountProviderService accountProviderService = ARouterUtil.navigation(AccountProviderService.class);
        if (accountProviderService != null) {
            sessionId = accountProviderService.getSessionId();
        }
        if (sessionId == null) {
            sessionId = "";
        }
        return sessionId;
    }

}
