package com.ixriza.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialModuleServiceTest {

    /**
     * "social" in the config's modules: OneMTSDK.init starts the module, which then answers the
     * server config (preloading the three pages), the login (the aid switch) and social pushes.
     */
    @Test
    public void moduleAnswersServerConfigLoginAndPushEvents() throws Exception {
        StandInServer standIn = SocialTestSupport.startStandIn();
        final List<GameSupportAction> actions = new ArrayList<>();
        try {
            // The preload engine and its cache of an earlier start in this JVM.
            SocialTestSupport.clear(SonicEngine.class, "instance");
            SocialTestSupport.clear(Class.forName("com.ixriza.sdk.component.preload.CacheManager"), "instance");
            // and the event bus, where module instances of earlier starts are still registered
            SocialTestSupport.clear(EventBus.class, "defaultInstance");
            Activity game = SocialTestSupport.startSdk();

            for (String page : new String[]{"h5/community/", "h5/support/", "h5/gamesupport/eventNotice/"}) {
                SocialTestSupport.awaitRequest(standIn, "/" + page + "mainfest.json");
                SocialTestSupport.awaitRequest(standIn, "/" + page + "app.js");
            }
            SocialTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SonicEngine.getInstance().getSession(CommunityManager.getInstance().getCommunityH5PreloadUrl()) != null;
                }
            });

            OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.0");
            EventBus.getDefault().post(new UserLoginedEvent("u-1", "session-1"));
            StandInServer.Request aid = SocialTestSupport.awaitRequest(standIn, "/faq/isShowAid");
            assertEquals("p-1", aid.reqData().getAsJsonObject().get("playerId").getAsString());
            SocialTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return FAQManager.getInstance().IsShowAid();
                }
            });

            IxriZaSupport.setGameSupportActionCallback(new GameActionCallback() {
                @Override
                public void action(GameSupportAction action) {
                    actions.add(action);
                }
            });
            EventBus.getDefault().post(new PushHandleEvent("GameMall", "{}"));
            assertEquals(1, actions.size());
            assertEquals(GameSupportAction.OpenGameMall, actions.get(0));
            EventBus.getDefault().post(new PushHandleEvent("SupportPostDetail", "{\"faqCode\":\"101011\"}"));
            Intent page = SocialTestSupport.awaitStarted(game);
            assertEquals(SocialWebViewActivity.class.getName(), page.getComponent().getClassName());
            Uri url = Uri.parse(page.getStringExtra(SocialWebViewActivity.EXTRA_URL));
            assertTrue(url.toString().startsWith(standIn.url() + "h5/support/"));
            assertEquals("faqDetail", url.getQueryParameter("page"));
            assertEquals("101011", url.getQueryParameter("faqCode"));
            assertEquals("push", url.getQueryParameter("source"));
            assertNotNull(url.getQueryParameter("version"));
        } finally {
            IxriZaSupport.setGameSupportActionCallback(null);
            OneMTSDK.gameOffline();
            standIn.stop();
            SocialTestSupport.forgetEarlierProcess();
        }
    }
}
