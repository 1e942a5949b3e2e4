package com.ixriza.sdk.report.ctk;

import static com.ixriza.ctk.CtkTestSupport.event;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ixriza.ctk.CtkTestSupport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ReportCtkModuleServiceTest {

    /** The ctkReport app key of the config asset. */
    private static final String CTK_APP_KEY = "8d41b6f0c2e94a7f93a15e07b2c6d9f1";

    @Test
    public void oneMTSDKInitStartsCtkRegistersItAndReportsTheActivation() throws Exception {
        CtkTestSupport.reset(RuntimeEnvironment.getApplication());
        StandInServer standIn = StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            OneMTSDK.init(activity);

            // Activation on the ctk host, signed with the ctk app key: HMAC-SHA256 over the sorted
            // "k=v&..." pairs followed by the key.
            CtkTestSupport.await(() -> !CtkTestSupport.events(standIn, "activate").isEmpty());
            JsonObject envelope = firstBody(standIn, CtkTestSupport.LOG_PATH + "activate");
            assertEquals("200001", envelope.get("app_id").getAsString());
            assertEquals(expectedSign(envelope), envelope.get("sign").getAsString());
            // ... then the Install and Gainadid sdk reports.
            CtkTestSupport.await(() -> event(standIn, "sdk", "eventname", "Install") != null
                    && event(standIn, "sdk", "eventname", "Gainadid") != null);

            // The instance is registered: ReportManager's fan-out reaches the ctk host.
            ReportManager.getInstance().reportOnline();
            CtkTestSupport.await(() -> !CtkTestSupport.events(standIn, "online").isEmpty()
                    && event(standIn, "sdk", "eventname", "Online") != null);
        } finally {
            standIn.stop();
        }
    }

    private static JsonObject firstBody(StandInServer standIn, String path) {
        for (StandInServer.Request request : standIn.requests()) {
            if (request.path.equals(path)) {
                return request.json().getAsJsonObject();
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static String expectedSign(JsonObject envelope) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        envelope.entrySet().forEach(e -> sorted.put(e.getKey(), e.getValue().getAsString()));
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        sorted.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CTK_APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal((text + CTK_APP_KEY).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
