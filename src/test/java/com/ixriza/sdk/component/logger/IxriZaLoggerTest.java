package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.ixriza.moderndead.GameHost;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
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

    private static void awaitCount(LoggerDao dao, long expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (dao.getCount() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, dao.getCount());
    }
}
