package com.ixriza.sdk.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.stubs.server.StandInServer;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialActionProviderServiceTest {

    /**
     * The other modules reach the social module through SocialProvider (ARouter, by interface).
     */
    @Test
    public void providerActionsReachTheSocialModule() throws Exception {
        StandInServer standIn = SocialTestSupport.startStandIn();
        try {
            Activity game = SocialTestSupport.startSdk();

            // As the shell calls it: player name, player id, server id, photo, "".
            OneMTSDK.updateGamePlayer("Alice", "p-1", "s-9", "photo-3", "");
            JsonObject player = SocialTestSupport.awaitRequest(standIn, "/community/updateGamePlayer")
                    .reqData().getAsJsonObject();
            assertEquals("Alice", player.get("playerName").getAsString());
            assertEquals("p-1", player.get("playerId").getAsString());
            assertEquals("s-9", player.get("serverId").getAsString());
            assertEquals("photo-3", player.get("avatar").getAsString());
            SocialTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // the stand-in's first community user
                    return "10001".equals(SocialProvider.getSocialUserId());
                }
            });

            SocialProvider.openSecurityCodeFeedback(game);
            Uri feedback = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals(standIn.url() + "h5/support/", feedback.buildUpon().clearQuery().build().toString());
            assertEquals("feedback", feedback.getQueryParameter("page"));
            assertEquals("securityCode", feedback.getQueryParameter("source"));

            // Opens on the game's activity.
            SocialProvider.openFaqQuestion("101011");
            Uri faq = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals("101011", faq.getQueryParameter("faqCode"));
            assertEquals("game", faq.getQueryParameter("source"));

            assertEquals(standIn.url() + "h5/share/default.png", SocialProvider.getSocialShareUrl());
        } finally {
            standIn.stop();
            SocialTestSupport.forgetEarlierProcess();
        }
    }

    static Uri pageOf(Intent intent) {
        assertEquals(SocialWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.parse(intent.getStringExtra(SocialWebViewActivity.EXTRA_URL));
    }
}
