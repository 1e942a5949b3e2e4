package com.ixriza.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.gson.JsonObject;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.facebook.ReportFacebookModuleService;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The report modules as OneMTSDK.init starts them from the config asset, then the reports the game
 * and the SDK make, fanned out by ReportManager: the IXRIZA ad report to the stand-in server's
 * Report/* calls, Facebook through its SDK (events seen in its app-events log), Firebase and Adjust
 * through their stand-ins (events seen in their logs).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportModulesTest {

    private StandInServer server;

    @After
    public void tearDown() {
        FacebookSdk.setIsDebugEnabled(false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void modulesStartAndEveryPlatformGetsTheReports() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);

        // reportAdreport activates on start (with the Install and Gainadid rows); reportAdjust names
        // the startup's partner.
        JsonObject activate = report("activate", null);
        assertTrue(activate.has("activatetime"));
        report("sdk_report", "Install");
        report("sdk_report", "Gainadid");
        assertEquals("adjust", report("startup", null).get("partner").getAsString());
        assertEquals("adjust", ReportChannelDeviceInfoManager.getInstance().getPartnerName());

        // As the login flow, the game and Unity report them.
        ReportProvider.reportRegister();
        ReportProvider.reportLogin();
        ARouterUtil.navigation(ReportProviderService.class).reportOnline();
        IxriZaReport.reportFinishGuide();
        IxriZaReport.reportCustom("OpenChest", Collections.singletonMap("chest", "gold"),
                Arrays.asList(IxriZaDataPlatform.IXRIZA.getName(), IxriZaDataPlatform.FACEBOOK.getName(),
                        IxriZaDataPlatform.FIREBASE.getName(), IxriZaDataPlatform.ADJUST.getName()));

        report("sdk_report", "Register");
        assertTrue(report("login", null).has("logintime"));
        assertTrue(report("online", null).has("appversion"));
        assertTrue(report("guide", null).has("finishtime"));
        assertEquals("{\"chest\":\"gold\"}", report("sdk_report", "OpenChest").get("eventargs").getAsString());

        List<String> facebook = log("FacebookSDK.AppEvents");
        List<String> firebase = log("FA");
        List<String> adjust = log("Adjust");
        for (String event : new String[]{"Register", "Online", "fb_mobile_tutorial_completion", "OpenChest"}) {
            assertTrue(event, contains(facebook, "\"_eventName\":\"" + event + "\""));
        }
        for (String event : new String[]{"Register", "Online", "tutorial_complete", "OpenChest"}) {
            assertTrue(event, contains(firebase, "name=" + event + ","));
        }
        // the config's tokens: Register, Online, FinishGuide; a custom event without a token is not sent
        for (String token : new String[]{"adj020", "adj017", "adj010"}) {
            assertTrue(token, contains(adjust, "Event " + token + " "));
        }
        // Adjust started in production (the release HTTP environment) and heard the activity's resume
        // from its fragment.
        assertEquals("onCreate: app token a1b2c3d4e5f6, environment production", adjust.get(0));
        assertEquals("onResume", adjust.get(1));
        assertEquals(3, count(adjust, "Event "));
    }

    @Test(expected = IllegalArgumentException.class)
    public void facebookReportWithoutTheFacebookNodeIsAConfigError() {
        SDKConfig config = new SDKConfig();
        config.facebookReport = new SDKConfig.FacebookReportConfig();
        config.facebookReport.eventStatus = new SDKConfig.EventStatus();
        new ReportFacebookModuleService().initModule(Robolectric.buildActivity(Activity.class).get(), config);
    }

    /**
     * The fields of the ad-report call of that name (and event name, for sdk_report rows).
     */
    private JsonObject report(String name, String eventName) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Request request : server.requests()) {
                if (request.path.equals("/index.php") && ("Report/" + name).equals(request.query.get("s"))) {
                    JsonObject fields = request.reqData().getAsJsonObject();
                    if (eventName == null || eventName.equals(fields.get("eventname").getAsString())) {
                        return fields;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report " + name + " " + eventName);
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static boolean contains(List<String> messages, String part) {
        return count(messages, part) > 0;
    }

    private static int count(List<String> messages, String part) {
        int count = 0;
        for (String message : messages) {
            if (message.contains(part)) {
                count++;
            }
        }
        return count;
    }
}
