package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;
import com.ixriza.stubs.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneMTSDKTest {

    /**
     * Counts the game events posted.
     */
    public static class GameEvents {
        int online;
        int reline;

        @Subscribe
        public void onEvent(GameOnlineEvent event) {
            online++;
        }

        @Subscribe
        public void onEvent(GameRelineEvent event) {
            reline++;
        }
    }

    @Test
    public void initStartsTheCoreModuleThroughARouterThenReportsTheStartup() throws Exception {
        StandInServer standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            OneMTSDK.init(activity);

            // The core module: the game's activity, the asset's hosts, the server config asked for there.
            assertSame(activity, IxriZaCore.getGameActivity());
            assertEquals(standIn.url(), SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON));
            StandInServer.Request request = awaitRequest(standIn, "/getServerConfig");
            assertEquals("100001", request.reqData().getAsJsonObject().get("appId").getAsString());

            // The startup report starts the retention clock of this fresh install.
            SharedPreferences retention = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("retention", Context.MODE_PRIVATE);
            assertEquals("3.15.4", retention.getString("sdk_version", null));
            assertTrue(retention.contains("first_open_time"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void gameStateReachesTheCore() {
        GameEvents events = new GameEvents();
        EventBus.getDefault().register(events);
        try {
            // Unity names a language by its index; an unknown one falls back to English.
            OneMTSDK.setGameLanguage(3);
            assertEquals(IxriZaLanguage.FRENCH, IxriZaCore.getGameLanguage());
            OneMTSDK.setGameLanguage(99);
            assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());

            OneMTSDK.setGameVersion("1.4.2");
            assertEquals("1.4.2", IxriZaCore.getGameVersion());

            // As the shell sends them: player name, player id, server id, VIP level, version.
            OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.4.2");
            assertEquals(1, events.online);
            assertEquals("p-1", IxriZaCore.getGamePlayerId());
            assertEquals("Alice", IxriZaCore.getGamePlayerName());
            assertEquals("s-9", IxriZaCore.getGameServerId());
            assertEquals("3", IxriZaCore.getGamePlayerVipLevel());

            OneMTSDK.gameReline();
            assertEquals(1, events.reline);
            assertNotNull(IxriZaCore.getGamePlayerId());
            OneMTSDK.gameOffline();
            assertNull(IxriZaCore.getGamePlayerId());

            OneMTSDK.setGameReviewing(true);
            assertTrue(IxriZaCore.isGameReviewing());
        } finally {
            EventBus.getDefault().unregister(events);
            OneMTSDK.setGameReviewing(false);
        }
    }

    private static StandInServer.Request awaitRequest(StandInServer standIn, String path) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            for (StandInServer.Request request : standIn.requests()) {
                if (path.equals(request.path)) {
                    return request;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no request to " + path);
    }
}
