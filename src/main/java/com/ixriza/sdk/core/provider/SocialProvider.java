/*
 * Forwards social features to the social service that ARouterUtil.navigation resolves on each
 * call. When no service is found, the action methods do nothing and the two string getters return
 * an empty string. updateGamePlayer records the player class with IxriZaCore before the lookup, so
 * that part happens even without a social service.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

public class SocialProvider {

    public static void openFeedback(Activity activity, String type) {
        SocialActionProviderService socialService = ARouterUtil.navigation(SocialActionProviderService
                .class);
        if (socialService != null) {
            socialService.openFeedback(activity, type);
        }
    }

    public static void openSecurityCodeFeedback(Activity activity) {
        // Passes the fixed feedback type "securityCode" on to openFeedback.
        openFeedback(activity, "securityCode");
    }

    public static String getSocialUserId() {
        SocialActionProviderService socialService = ARouterUtil.navigation(SocialActionProviderService.class);
        // String.valueOf converts the service's id to text; the check only covers a missing
        // service.
        return socialService != null ? String.valueOf(socialService.getSocialUserId()) : "";
    }

    public static void updateGamePlayer(String playerId, String playerName, String playerLevel, String playerServerId, String playerClass) {
        IxriZaCore.setGamePlayerExtension(playerClass);
        SocialActionProviderService socialService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialService != null) {
            socialService.updateGamePlayer(playerId, playerName, playerLevel, playerServerId, playerClass);
        }
    }

    public static String getSocialShareUrl() {
        SocialActionProviderService socialService = ARouterUtil.navigation(SocialActionProviderService.class);
        // With a service present, its share URL is returned as given, even if that is null.
        return socialService != null ? socialService.getSettingsShareUrl() : "";
    }

    public static void openFaqQuestion(String questionId) {
        SocialActionProviderService socialService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialService != null) {
            socialService.openFaqQuestion(questionId);
        }
    }
}
