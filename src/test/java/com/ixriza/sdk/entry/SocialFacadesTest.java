package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.SocialTestSupport;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialFacadesTest {

    /**
     * What Unity opens: each page on SocialWebViewActivity at the server config's address.
     */
    @Test
    public void pagesOpenAtTheServerConfigsAddresses() throws Exception {
        StandInServer standIn = SocialTestSupport.startStandIn();
        try {
            Activity game = SocialTestSupport.startSdk();
            String base = standIn.url();

            IxriZaCommunity.showCommunity(game);
            Uri community = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals(base + "h5/community/", withoutQuery(community));
            assertEquals("1.0.0", community.getQueryParameter("version"));
            assertEquals("100001", community.getQueryParameter("appId"));

            OneMTFAQ.showFAQ(game);
            Uri faq = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals(base + "h5/support/", withoutQuery(faq));
            assertEquals("faq", faq.getQueryParameter("page"));

            OneMTFAQ.showSingleFAQ(game, "101011");
            Uri single = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals("faqDetail", single.getQueryParameter("page"));
            assertEquals("101011", single.getQueryParameter("faqCode"));

            IxriZaSupport.showQuestionnaireView(game, "42");
            Uri questionnaire = pageOf(SocialTestSupport.awaitStarted(game));
            assertEquals(base + "h5/gamesupport/questionnaire/", withoutQuery(questionnaire));
            assertEquals("42", questionnaire.getQueryParameter("questionnaireId"));
            // The shell sends the questionnaire's address.
            IxriZaSupport.showQuestionnaireView(game, base + "h5/gamesupport/questionnaire/?questionnaireId=7");
            assertEquals(base + "h5/gamesupport/questionnaire/?questionnaireId=7",
                    pageOf(SocialTestSupport.awaitStarted(game)).toString());

            // On the game's activity, the address as given.
            IxriZaSupport.showH5Page(base + "h5/lottery/");
            assertEquals(base + "h5/lottery/", pageOf(SocialTestSupport.awaitStarted(game)).toString());

            GameBgmCallback bgm = new GameBgmCallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onResume() {
                }
            };
            IxriZaSupport.registerGameBgmCallback(bgm);
            assertSame(bgm, IxriZaCore.getGameBgmCallback());
        } finally {
            IxriZaSupport.registerGameBgmCallback(null);
            standIn.stop();
            SocialTestSupport.forgetEarlierProcess();
        }
    }

    /**
     * MyNativeActivity listens after gameOnline; the count is the support replies the server holds
     * for the player.
     */
    @Test
    public void faqUnreadCountReachesTheGame() throws Exception {
        StandInServer standIn = SocialTestSupport.startStandIn();
        final List<Integer> counts = new ArrayList<>();
        try {
            SocialTestSupport.startSdk();
            OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.0");
            SocialTestSupport.postMessage(standIn, "faq", "100001", "p-1");
            SocialTestSupport.postMessage(standIn, "faq", "100001", "p-1");
            SocialTestSupport.postMessage(standIn, "faq", "100001", "p-2");

            OneMTFAQ.setUnreadMessageListener(new OnFAQUnreadMessageCountListener() {
                @Override
                public void onUnreadMessageCountReceived(int count) {
                    counts.add(count);
                }
            });
            SocialTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !counts.isEmpty();
                }
            });
            assertEquals(Integer.valueOf(2), counts.get(0));
        } finally {
            OneMTFAQ.setUnreadMessageListener(null);
            OneMTSDK.gameOffline();
            standIn.stop();
            SocialTestSupport.forgetEarlierProcess();
        }
    }

    private static Uri pageOf(Intent intent) {
        assertEquals(SocialWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.parse(intent.getStringExtra(SocialWebViewActivity.EXTRA_URL));
    }

    private static String withoutQuery(Uri uri) {
        return uri.buildUpon().clearQuery().build().toString();
    }
}
