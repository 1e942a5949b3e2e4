package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import and.ixriza.moderndead.GameHost;
import and.ixriza.moderndead.UnityPlayerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class IxriZaLoggerTest {

    private final SDKInfoProvider provider = new SDKInfoProvider() {
        @Override public String appId() { return "app-1"; }
        @Override public String getAppKey() { return "key-1"; }
        @Override public String adId() { return "ad-1"; }
        @Override public String ltDeviceId() { return "device-1"; }
        @Override public String appInfoChannel() { return "google"; }
        @Override public String appLang() { return "en"; }
        @Override public String sdkVersion() { return "3.15.4"; }
    };
    private final Map<String, String> params = Collections.singletonMap("where", "IxriZaLoggerTest");

    @Before
    public void setUp() {
        IxriZaLogger.setServerUrl(null);
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().errorEnable(true).infoEnable(false).create());
        IxriZaLogger.init(RuntimeEnvironment.getApplication(), provider);
    }

    @Test
    public void storesEntriesAndSkipsInfoWhileItsSwitchIsOff() throws Exception {
        IxriZaLogger.logInfo("switchedOff", params);
        IxriZaLogger.logError(new IllegalStateException("boom"), params);
        IxriZaLogger.logInfoWithoutSwitch("adidCost", params);

        LoggerDao dao = new LoggerDao();
        awaitCount(dao, 2);
        List<LogEntity> rows = dao.queryAll();
        String stored = rows.get(0).getContent() + rows.get(1).getContent();
        assertTrue(stored, stored.contains("\"appId\":\"app-1\"") && stored.contains("IllegalStateException: boom")
                && stored.contains("\"where\":\"IxriZaLoggerTest\"") && stored.contains("\"event\":\"adidCost\""));
        assertFalse(stored.contains("switchedOff"));
    }

    @Test
    public void sendsStoredEntriesAndKeepsThemWhenThePushFails() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            LoggerDao dao = new LoggerDao();
            IxriZaLogger.setServerUrl(server.url("/logs").toString());

            IxriZaLogger.logError(new IllegalStateException("first"));
            RecordedRequest refused = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(refused.getBody().readUtf8().contains("first"));

            IxriZaLogger.logError(new IllegalStateException("second"));
            RecordedRequest taken = server.takeRequest(5, TimeUnit.SECONDS);
            String body = taken.getBody().readUtf8();
            assertTrue(body, body.startsWith("[") && body.contains("first") && body.contains("second"));
            assertEquals("app-1", taken.getHeader("appid"));
            awaitCount(dao, 0);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theStartedGameSendsItsLogsToTheConfigsLogHost() throws Exception {
        try (GameHost host = GameHost.launch()) {
            IxriZaLogger.logError(new IllegalStateException("from the game"));
            String sent = "";
            for (long end = System.currentTimeMillis() + 5000; !sent.contains("from the game")
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                for (StandInServer.Request request : host.server.requests()) {
                    sent += request.path.equals("/log/push") ? request.bodyText() : "";
                }
            }
            assertTrue(sent, sent.contains("from the game"));
            awaitCount(new LoggerDao(), 0);
        }
    }

    /**
     * The started game's server config turns API sampling on: one of the game's two device logins
     * (a listed path) reaches the log server as an apiLog entry; the ad reports (unlisted) don't.
     */
    @Test
    public void theStartedGameSamplesTheServerConfigsListedCalls() throws Exception {
        try (GameHost host = GameHost.launch()) {
            UnityPlayerActivity game = (UnityPlayerActivity) host.game;
            for (int i = 0; i < 2; i++) {
                game.UnityCallSDK("{\"method_name\":\"login\"}");
                game.UnityCallSDK("{\"method_name\":\"gameOnline\",\"playerName\":\"Alice\",\"playerId\":\"p-1\",\"serverId\":\"s-9\",\"playerVipLevel\":\"3\",\"version\":\"1.0\"}");
            }
            for (long end = System.currentTimeMillis() + 5000; (apiLogUrls(host.server).isEmpty() || onlineReports(host.server) < 2)
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // and a little longer, for a second sample that shouldn't come
            Thread.sleep(500);
            List<String> sampled = apiLogUrls(host.server);
            assertEquals(sampled.toString(), 1, sampled.size());
            assertTrue(sampled.get(0), sampled.get(0).endsWith("/user/autoLogin"));
            assertEquals(2, onlineReports(host.server));
        }
    }

    private static long onlineReports(StandInServer server) {
        return server.requests().stream().filter(r -> "Report/online".equals(r.query.get("s"))).count();
    }

    /** The urls of the apiLog entries the log server has taken. */
    private static List<String> apiLogUrls(StandInServer server) throws Exception {
        List<String> urls = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals("/log/push")) {
                for (JsonElement entry : request.json().getAsJsonArray()) {
                    JsonObject log = entry.getAsJsonObject();
                    if (log.has("event") && "apiLog".equals(log.get("event").getAsString())) {
                        urls.add(log.getAsJsonObject("params").get("url").getAsString());
                    }
                }
            }
        }
        return urls;
    }

    private static void awaitCount(LoggerDao dao, long expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (dao.getCount() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, dao.getCount());
    }
}
