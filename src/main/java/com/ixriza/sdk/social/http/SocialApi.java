package com.ixriza.sdk.social.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.provider.AccountProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The social API on each host, and the player fields every social call carries.
 */
public class SocialApi {

    public static SocialApiService on(String hostTagName) {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(hostTagName), SocialApiService.class);
    }

    /**
     * The account and the game's current player ("" for what is not known yet).
     */
    public static Map<String, Object> playerParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AccountProvider.getUserId());
        params.put("playerId", valueOf(IxriZaCore.getGamePlayerId()));
        params.put("serverId", valueOf(IxriZaCore.getGameServerId()));
        return params;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
