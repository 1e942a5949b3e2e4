package com.ixriza.ctk;

import static com.ixriza.ctk.CtkTestSupport.await;
import static com.ixriza.ctk.CtkTestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.config.SlbIpCache;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CTKLibraryTest {

    private static final String APP_ID = "200001";
    private static final String APP_KEY = "8d41b6f0c2e94a7f93a15e07b2c6d9f1";

    private final CTKLibrary ctk = CTKLibrary.getInstance();
    private final TestScheduler timer = new TestScheduler();
    private Application app;
    private ActivityController<Activity> activity;
    private AddressEventStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CtkTestSupport.reset(app);
        store = AddressEventStore.getInstance();
        // The report timer's interval runs on the computation scheduler: here on a test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        // The game's activity is running before the SDK starts ctk, as in the app.
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void initCtk(String host) {
        CTKLibrary.setApiHostname(host);
        ctk.initCTK(app, APP_ID, APP_KEY, "googleplay");
    }

    /**
     * Lets report periods pass until the condition holds. The timer subscribes its interval on an
     * io thread, so a period is let pass again when the previous one found no interval yet.
     */
    private void tickUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10 && !condition.call(); i++) {
            timer.advanceTimeBy(LogConfig.DEFAULT_PERIOD, TimeUnit.SECONDS);
            long until = System.currentTimeMillis() + 2000;
            while (!condition.call() && System.currentTimeMillis() < until) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.call());
    }

    private static Map<String, Object> cxt(String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("case", value);
        return params;
    }

    @Test
    public void stageReportsAreStoredWhileTheServerFailsAndSentAtTheNextTickOnceItAnswers() throws Exception {
        StandInServer down = StandInServer.start(0);
        String host = down.url();
        down.stop();
        initCtk(host); // nothing listens there now
        ctk.reportLaunch(cxt("launch"));
        ctk.reportActivate(cxt("activate"));
        ctk.reportLogin(cxt("login"));
        ctk.reportOnline(cxt("online"));
        ctk.reportGuide(cxt("guide"));
        ctk.reportChannel(cxt("channel"));
        ctk.reportSdkReport(cxt("sdk"));
        ctk.logError(cxt("error"));
        ctk.reportStartup(cxt("startup"));
        ctk.logEvent("level_up", cxt("event"));
        ctk.reportClient("tap", cxt("client"));
        // Nine stage events in the log table, the event and the client event in their own tables.
        await(() -> store.loadEvents(100).size() == 9 && store.getEventCount() == 1 && store.getClientEventCount() == 1);

        StandInServer standIn = StandInServer.start(URI.create(host).getPort());
        try {
            tickUntil(() -> store.loadEvents(100).isEmpty() && store.getEventCount() == 0 && store.getClientEventCount() == 0);
            for (String stage : new String[]{"launch", "activate", "login", "online", "guide", "channel", "sdk",
                    "error", "startup", "event", "client"}) {
                assertNotNull(stage, event(standIn, stage, "case", stage));
            }
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void theTimerSendsStoredBatchesEachPeriodInTheForegroundAndStopsInTheBackground() throws Exception {
        StandInServer standIn = StandInServer.start(0);
        // This server tells the app to store its events and send them in batches.
        standIn.route("/apiauth/ixriza.data.report.run.event/1.0.0/list", request -> StandInServer.Response.json(
                "{\"code\":0,\"message\":\"\",\"data\":\"" + URLEncoder.encode(
                        "{\"event_configs\":[{\"name\":\"default\",\"policy\":2,\"period\":180,\"max_size\":100}]}",
                        "UTF-8") + "\"}"));
        try {
            initCtk(standIn.url());
            await(() -> LogConfig.getInstance().getPolicy() == 2);
            ctk.logEvent("level_up", cxt("first"));
            ctk.reportClient("tap", cxt("first"));
            await(() -> store.getEventCount() == 1 && store.getClientEventCount() == 1);

            // The timer runs in this first session: one period later the batch is sent and deleted.
            tickUntil(() -> store.getEventCount() == 0 && store.getClientEventCount() == 0);
            assertNotNull(event(standIn, "event", "case", "first"));
            assertNotNull(event(standIn, "client", "case", "first"));

            // In the background no period passes; back in the foreground the timer runs again.
            activity.stop();
            ctk.logEvent("level_up", cxt("second"));
            await(() -> store.getEventCount() == 1);
            timer.advanceTimeBy(180, TimeUnit.SECONDS);
            Thread.sleep(200);
            assertEquals(1, store.getEventCount());
            activity.start();
            tickUntil(() -> store.getEventCount() == 0 && event(standIn, "event", "case", "second") != null);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void aFailingHostIsRetriedOnItsFastestSlbIpAndEventsCarryTheServerClock() throws Exception {
        final List<RecordedRequest> launches = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("run.sip/1.0.0/list")) {
                    return answer("{\"ip_list\":[{\"domain\":\"localhost\",\"ip\":\"127.0.0.1\"}]}");
                } else if (path.endsWith("run.time/1.0.0/sync")) {
                    return answer("{\"dtime\":90}");
                } else if (path.endsWith("log/1.0.0/launch")) {
                    launches.add(request);
                    // The host name fails twice.
                    return launches.size() <= 2 ? new MockResponse().setResponseCode(503).setBody("busy") : answer("{}");
                }
                return answer("{}");
            }
        });
        server.start();
        try {
            initCtk("http://localhost:" + server.getPort() + "/");
            await(() -> LogConfig.getInstance().getTimeDiff() == 90
                    && SlbIpCache.getInstance().getAddressesByDomain("localhost") != null);

            ctk.reportLaunch(cxt("launch"));
            await(() -> launches.size() == 3);
            // Two tries on the host name, then on the SLB IP (which passed the check) with the
            // host name in the Host header.
            assertEquals("localhost:" + server.getPort(), launches.get(1).getHeader("Host"));
            assertEquals("localhost", launches.get(2).getHeader("Host"));
            // The event's server time (tt) is its device time (when) plus the synced difference.
            JsonObject body = JsonParser.parseString(new String(readAll(launches.get(2)), "UTF-8")).getAsJsonObject();
            JsonObject launch = CtkTestSupport.params(body).getAsJsonArray("loglist").get(0).getAsJsonObject();
            assertEquals(90, launch.get("tt").getAsLong() - launch.get("when").getAsLong());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void reportsCarryTheLastLocationFixAndTrackingStopsInTheBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StandInServer standIn = StandInServer.start(0);
        try {
            initCtk(standIn.url());
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(48.85);
            fix.setLongitude(2.35);
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();

            ctk.reportStartup(cxt("startup"));
            await(() -> event(standIn, "startup", "case", "startup") != null);
            JsonObject whom = event(standIn, "startup", "case", "startup").getAsJsonObject("whom");
            assertEquals("48.85", whom.get("latitude").getAsString());
            assertEquals("2.35", whom.get("longitude").getAsString());

            activity.stop();
            assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        } finally {
            standIn.stop();
        }
    }

    private static MockResponse answer(String data) {
        try {
            return new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"data\":\""
                    + URLEncoder.encode(data, "UTF-8") + "\"}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(RecordedRequest request) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(request.getBody().inputStream())) {
            return in.readAllBytes();
        }
    }
}
