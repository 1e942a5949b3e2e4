package com.ixriza.sdk.core.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {

    /**
     * Counts the ServerConfigEvents posted.
     */
    public static class EventCounter {
        int events;

        @Subscribe
        public void onEvent(ServerConfigEvent event) {
            events++;
        }
    }

    private StandInServer standIn;
    private final EventCounter counter = new EventCounter();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IxriZaCore.setApplication(app);
        IxriZaCore.setGameAppToken("app-1", "key-1");
        IxriZaHttp.init(app);
        standIn = StandInServer.start(0);
        SDKConfig.UrlHostConfig sdkCommon = new SDKConfig.UrlHostConfig();
        sdkCommon.name = SdkHttpUrlManager.SDK_COMMON;
        sdkCommon.url = standIn.url();
        SdkHttpUrlManager.init(Collections.singletonList(sdkCommon));
        resetManager();
        EventBus.getDefault().register(counter);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(counter);
        standIn.stop();
    }

    /**
     * A new process: the manager is made afresh and loads what was stored.
     */
    private static void resetManager() throws Exception {
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void awaitEvents(int expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (counter.events < expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, counter.events);
    }

    @Test
    public void requestedConfigIsStoredAnnouncedAndReadBackOnTheNextStart() throws Exception {
        ServerConfigManager.getInstance().requestServerConfig();
        awaitEvents(1);

        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE).getString("ServerConfig", "");
        long updateTime = JsonParser.parseString(stored).getAsJsonObject().get("updateTime").getAsLong();
        assertTrue(updateTime > 0);
        assertEquals(updateTime, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());
        assertEquals("app-1", configRequest(0).reqData().getAsJsonObject().get("appId").getAsString());

        // The next start reads the stored config and asks only for a newer one; the server has none.
        resetManager();
        assertEquals(updateTime, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());
        ServerConfigManager.getInstance().requestServerConfig();
        awaitEvents(2);
        assertEquals(updateTime, configRequest(1).reqData().getAsJsonObject().get("updateTime").getAsLong());
        assertEquals(updateTime, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());
    }

    /**
     * The index-th server config request (the social module, when started in an earlier test,
     * also preloads the pages the config names from this server).
     */
    private StandInServer.Request configRequest(int index) {
        int seen = 0;
        for (StandInServer.Request request : standIn.requests()) {
            if ("/getServerConfig".equals(request.path) && seen++ == index) {
                return request;
            }
        }
        throw new AssertionError("no server config request " + index);
    }
}
