/*
 * Returns the logged-in user's id and session id from the UserInfoProviderService that ARouter
 * resolves, looking it up again on every call. Both methods return an empty string, never null,
 * when no provider resolves or the provider itself returns null.
 */
package com.ixriza.sdk.core.provider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.service.provider.UserInfoProviderService;

public class UserProvider {

    public static String getUserId() {
        UserInfoProviderService service = ARouter.getInstance().navigation(UserInfoProviderService.class);
        String userId = (service != null) ? service.getUserId() : "";
        return (userId == null) ? "" : userId;
    }

    public static String getSessionId() {
        UserInfoProviderService service = ARouter.getInstance().navigation(UserInfoProviderService.class);
        String sessionId = (service != null) ? service.getSessionId() : "";
        return (sessionId == null) ? "" : sessionId;
    }

}
