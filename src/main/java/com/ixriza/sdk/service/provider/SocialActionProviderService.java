package com.ixriza.sdk.service.provider;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Community, FAQ and feedback actions of the social module (implementation:
 * RouterPathConstants.Social.ACTION).
 */
public interface SocialActionProviderService extends IProvider {

    void updateGamePlayer(String playerId, String playerName, String avatar, String server, String role);

    void openFeedback(Activity activity, String source);

    long getSocialUserId();

    void openFaqQuestion(String faqCode);

    String getSettingsShareUrl();
}
