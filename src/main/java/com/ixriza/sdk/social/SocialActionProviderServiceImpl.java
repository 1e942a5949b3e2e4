/*
 * Exposes social features to other modules through ARouter, passing each call straight to the
 * community or FAQ singleton managers or reading the server config.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.provider.RouterPathConstants;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;

@Route(path = RouterPathConstants.Social.ACTION)
public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    /**
     * No setup here; each method below fetches its manager with getInstance when it runs.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void updateGamePlayer(String playerId, String playerName, String avatar, String server, String role) {
        CommunityManager.getInstance().updateGamePlayer(playerId, playerName, avatar, server, role);
    }

    @Override
    public void openFeedback(Activity activity, String source) {
        FAQManager.getInstance().showFeedbackFlow(activity, source);
    }

    @Override
    public long getSocialUserId() {
        return CommunityManager.getInstance().getCommunityUserId();
    }

    @Override
    public void openFaqQuestion(String faqCode) {
        // The FAQ screen opens on the game activity held by IxriZaCore, not one supplied by the
        // caller, with the fixed source "game".
        FAQManager.getInstance().showSingleFAQWithCode(IxriZaCore.getGameActivity(), faqCode, "game");
    }

    @Override
    public String getSettingsShareUrl() {
        ServerConfigManager sdkConfigManager = ServerConfigManager.getInstance();
        // server config may not be loaded yet
        ServerConfig serverConfig = sdkConfigManager.getServerConfig();
        String url = serverConfig == null ? null : serverConfig.getShareUrl();
        // Returns "" instead of null both before the server config is loaded and when the config
        // has no share URL.
        return url == null ? "" : url;
    }
}
