package com.ixriza.sdk.report.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.stubs.server.StandInServer;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessDataReporterTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        IxriZaCore.setApplication(app);
        IxriZaCore.setGameAppToken("1001", "app-key");
        IxriZaHttp.init(app);
        SdkHttpUrlManager.init(Arrays.asList(host("dataReport"), host("kafkaReport")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SDKConfig.UrlHostConfig host(String name) {
        SDKConfig.UrlHostConfig config = new SDKConfig.UrlHostConfig();
        config.name = name;
        config.url = server.url();
        return config;
    }

    private StandInServer.Request await(String path) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Request request : server.requests()) {
                if (request.path.equals(path)) {
                    return request;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void businessDataAndKafkaReportsReachServer_signed() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("level", "5");
        BusinessDataReporter.getInstance().reportBusinessData("levelup", fields);
        BusinessDataReporter.getInstance().reportBusinessDataToKafka("sdk_basic", "noticeopen",
                Collections.singletonMap("noticeid", "n1"));

        JsonObject data = await("/businessDataReport").json().getAsJsonObject();
        assertEquals("levelup", data.get("name").getAsString());
        String body = data.get("body").getAsString();
        JsonObject params = JsonParser.parseString(URLDecoder.decode(body, "UTF-8")).getAsJsonObject();
        assertEquals("5", params.get("level").getAsString());
        assertEquals("1001", params.get("appId").getAsString());
        assertEquals(EncryptUtil.md5("appid=1001&body=" + body + "&timestamp="
                + data.get("timestamp").getAsString() + "app-key"), data.get("sign").getAsString());

        JsonObject kafka = await("/reportToKafka").json().getAsJsonObject();
        assertEquals("sdk_basic", kafka.get("topic").getAsString());
        JsonObject event = kafka.getAsJsonObject("data");
        assertEquals("noticeopen", event.getAsJsonObject("whom").get("name").getAsString());
        assertEquals("n1", event.getAsJsonObject("cxt").get("noticeid").getAsString());
        String key = DecryptUtil.decrypt(RuntimeEnvironment.getApplication().getString(R.string.kafka_key));
        assertEquals(EncryptUtil.md5("sdk_basic" + kafka.get("time").getAsLong() + key), kafka.get("sign").getAsString());
        assertEquals(2, server.requests().size());
    }
}
