package com.ixriza.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.LogEntity;
import com.ixriza.sdk.component.logger.SDKInfoProvider;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * What every SDK request carries and goes through: the signed body, the host-tag retry and the
 * sampled API log.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    interface UserCenterService {
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        @GET("account/info")
        Call<ResponseBody> tagged();

        @GET("account/info")
        Call<ResponseBody> untagged();
    }

    private MockWebServer primary;
    private MockWebServer retry;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IxriZaCore.setApplication(app);
        IxriZaCore.setGameAppToken("app-1", "key-1");
        primary = new MockWebServer();
        primary.start(InetAddress.getLoopbackAddress(), 0);
        retry = new MockWebServer();
        retry.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        primary.shutdown();
        retry.shutdown();
    }

    @Test
    public void bodyCarriesTheCommonFieldsAndIsSignedOverItsSortedJsonWithTheAppKey() throws Exception {
        Map<String, Object> session = new HashMap<>();
        session.put("clientversion", "3.15.4");
        session.put("gameversion", "1.0");
        Map<String, Object> biz = new HashMap<>();
        biz.put("appId", "app-1");
        biz.put("note", "a b&c");

        RequestBody body = SdkRequestBodyFactory.createRequestBody(session, biz);
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        JsonObject json = JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();

        assertEquals(StandardCharsets.UTF_8, body.contentType().charset());
        assertEquals("android", json.get("platform").getAsString());
        assertEquals("app-1", json.get("appid").getAsString());
        assertEquals("3.15.4", json.get("clientversion").getAsString());
        assertEquals("MD5", json.get("securemode").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), json.get("packagename").getAsString());
        JsonObject reqData = JsonParser.parseString(URLDecoder.decode(json.get("reqdata").getAsString(), "UTF-8"))
                .getAsJsonObject();
        assertEquals("a b&c", reqData.get("note").getAsString());

        Map<String, String> signed = new TreeMap<>();
        for (String key : json.keySet()) {
            if (!key.equals("sign")) {
                signed.put(key, json.get(key).getAsString());
            }
        }
        String text = new GsonBuilder().disableHtmlEscaping().create().toJson(signed) + "key-1";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), json.get("sign").getAsString());
    }

    @Test
    public void taggedRequestRetriesOnItsHostsRetryUrlAndUntaggedOnItsOwnHost() throws Exception {
        SDKConfig.UrlHostConfig userCenter = new SDKConfig.UrlHostConfig();
        userCenter.name = SdkHttpUrlManager.USER_CENTER;
        userCenter.url = primary.url("/").toString();
        userCenter.retryUrl = retry.url("/").toString();
        SdkHttpUrlManager.init(Collections.singletonList(userCenter));
        UserCenterService service = new Retrofit.Builder()
                .baseUrl(primary.url("/"))
                .client(new OkHttpClient.Builder().addInterceptor(new SdkUrlInterceptor()).build())
                .build()
                .create(UserCenterService.class);

        primary.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        retry.enqueue(new MockResponse().setBody("from retry host"));
        Response<ResponseBody> tagged = service.tagged().execute();
        assertEquals("from retry host", tagged.body().string());
        assertEquals("/account/info", retry.takeRequest().getPath());

        primary.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        primary.enqueue(new MockResponse().setBody("from primary host"));
        Response<ResponseBody> untagged = service.untagged().execute();
        assertEquals("from primary host", untagged.body().string());
        assertEquals(3, primary.getRequestCount());
        assertEquals(1, retry.getRequestCount());
    }

    @Test
    public void apiLogReportsOneOfEveryApiLogRatePlusOneMatchingRequests() throws Exception {
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().errorEnable(true).infoEnable(true).create());
        IxriZaLogger.init(RuntimeEnvironment.getApplication(), new SDKInfoProvider() {
            @Override public String appId() { return "app-1"; }
            @Override public String getAppKey() { return "key-1"; }
            @Override public String adId() { return ""; }
            @Override public String ltDeviceId() { return ""; }
            @Override public String appInfoChannel() { return ""; }
            @Override public String appLang() { return "en"; }
            @Override public String sdkVersion() { return ""; }
        });
        // The config's user centre is the primary server; the server config asks for every path of the
        // user centre ("uc"), one request in two.
        SDKConfig.UrlHostConfig userCenter = new SDKConfig.UrlHostConfig();
        userCenter.name = SdkHttpUrlManager.USER_CENTER;
        userCenter.url = primary.url("/").toString();
        SdkHttpUrlManager.init(Collections.singletonList(userCenter));
        RuntimeEnvironment.getApplication().getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE).edit()
                .putString("ServerConfig", "{\"updateTime\":1,\"apiLogRate\":1,\"apiLogList\":{\"uc\":[\"all\"]}}")
                .commit();
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NetworkAnalysisInterceptor()).build();
        for (int i = 0; i < 3; i++) {
            primary.enqueue(new MockResponse().setBody("{\"rtncode\":\"SUCCESS\",\"rspdata\":\"\"}"));
            Request request = new Request.Builder().url(primary.url("/user/login"))
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"sign\":\"request" + i + "\"}"))
                    .build();
            client.newCall(request).execute().close();
        }

        // Reports are made in order, so once the third is stored the second has been passed over.
        List<String> reports = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            reports.clear();
            for (LogEntity entity : new LoggerDao().queryAll()) {
                if (entity.getContent().contains("\"event\":\"apiLog\"")) {
                    reports.add(entity.getContent());
                }
            }
            if (reports.toString().contains("request2")) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(2, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"traceId\":\"request0\"")
                && reports.get(0).contains("\"rs\":\"success\""));
        assertFalse(reports.toString().contains("request1"));
    }
}
