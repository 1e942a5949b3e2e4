package com.ixriza.sdk.billing.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.internal.repository.PayCacheRepository;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogEntity;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.SDKInfoProvider;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts billing as the game does (MyNativeActivity's initPayment: IxriZaPayment.init with the
 * Google channel on the game's activity), against the stand-in server. The
 * Play Store is absent: the real client finds no store. A test sets one with {@link #setStore()}.
 */
abstract class BillingTestBase {

    /**
     * One stand-in server for the whole run, on a free port: the billing client, a singleton, keeps
     * the host it was built with.
     */
    private static StandInServer standIn;
    StandInServer server;
    private int firstRequest;
    ActivityController<Activity> game;
    Activity activity;
    /** What the game's purchase callback got: "code:message". */
    final List<String> results = new ArrayList<>();
    int inits;

    final IxriZaPayment.PurchaseCallback gameCallback = new IxriZaPayment.PurchaseCallback() {
        @Override
        public void onInit() {
            inits++;
        }

        @Override
        public void onComplete(int result, String extra) {
            results.add(result + ":" + extra);
        }
    };

    @Before
    public void startBilling() throws Exception {
        server = standIn();
        firstRequest = server.requests().size();
        IxriZaLogger.setServerUrl(null);
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().infoEnable(true).create());
        IxriZaLogger.init(RuntimeEnvironment.getApplication(), new SDKInfoProvider() {
            @Override public String appId() { return "100001"; }
            @Override public String getAppKey() { return ""; }
            @Override public String adId() { return ""; }
            @Override public String ltDeviceId() { return ""; }
            @Override public String appInfoChannel() { return ""; }
            @Override public String appLang() { return "en"; }
            @Override public String sdkVersion() { return ""; }
        });
        // The billing singletons outlive a test: back to before the game's first initPayment.
        BillingManager manager = BillingManager.getInstance();
        set(manager, "initialized", false);
        set(manager, "restoreEnabled", false);
        set(manager, "pendingRestore", false);
        ((List<?>) get(manager, "flows")).clear();
        ((List<?>) get(PayCacheRepository.getInstance(), "caches")).clear();
        // The manager registered on the event bus when it was made; a test since may have started
        // a fresh bus (SocialModuleServiceTest).
        if (!EventBus.getDefault().isRegistered(manager)) {
            EventBus.getDefault().register(manager);
        }
        set(null, IxriZaCore.class, "startedActivities", 0);
        // The device ids are known long before the player buys (the SDK's start looks them up).
        final boolean[] ids = new boolean[1];
        IxriZaIdentifier.getInstance(RuntimeEnvironment.getApplication()).setCompletionCallback(() -> ids[0] = true);
        await("device ids", () -> ids[0]);
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
    }

    private static synchronized StandInServer standIn() throws Exception {
        if (standIn == null) {
            standIn = StandInServer.start(0);
        }
        // What the core module does at the SDK's start with the asset's hosts, here on this port;
        // the SDK's start reads the asset.
        List<SDKConfig.UrlHostConfig> hosts = new ArrayList<>();
        for (String name : new String[]{"billing", "pay", "kafkaReport"}) {
            SDKConfig.UrlHostConfig host = new SDKConfig.UrlHostConfig();
            host.name = name;
            host.url = standIn.url();
            hosts.add(host);
        }
        SdkHttpUrlManager.init(hosts);
        SDKConfigManager.init(RuntimeEnvironment.getApplication());
        billingClientOnTheHostsSet();
        return standIn;
    }

    /**
     * The billing client, a singleton, keeps the host it was built with: a test run earlier may have
     * built it on another server. A client built now takes the hosts set now; the singleton gets its service.
     */
    static void billingClientOnTheHostsSet() throws Exception {
        Constructor<BillingApiClient> constructor = BillingApiClient.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(BillingApiClient.getInstance(), "apiService", get(constructor.newInstance(), "apiService"));
    }

    void initPayment() {
        IxriZaPayment.init(IxriZaPayment.GOOGLE, activity, gameCallback);
        idle();
    }

    GoogleBillingFlow googleFlow() throws Exception {
        return (GoogleBillingFlow) ((List<?>) get(BillingManager.getInstance(), "flows")).get(0);
    }

    /** Test code's store in place of the absent one. */
    FakeStore setStore() throws Exception {
        GoogleBillingFlow flow = googleFlow();
        FakeStore store = new FakeStore(flow);
        flow.billingClient = store;
        return store;
    }

    static PayInfo payInfo(String productId, int productType) {
        PayInfo payInfo = new PayInfo(IxriZaPayment.GOOGLE);
        payInfo.setProductId(productId);
        payInfo.setProductType(productType);
        payInfo.setGoodsId("goods-1");
        payInfo.setGoodsDetail("{\"name\":\"gems\"}");
        payInfo.setOrderCreated("1700000000");
        payInfo.setGameOrderSn("game-order-1");
        payInfo.setGameUid("uid-1");
        payInfo.setServerId("s1");
        payInfo.setZoneId("7");
        payInfo.setRoleId("42");
        payInfo.setProductQuantity("1");
        payInfo.setPaidAmount("4.99");
        payInfo.setGoodsAmount("4.99");
        return payInfo;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (other threads take part). */
    static void await(String what, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        List<StandInServer.Request> all = server.requests();
        for (StandInServer.Request request : all.subList(firstRequest, all.size())) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The event names of the pay reports that reached the Kafka host. */
    List<String> kafkaEvents() {
        List<String> names = new ArrayList<>();
        for (StandInServer.Request request : requests("/reportToKafka")) {
            JsonObject data = request.json().getAsJsonObject().getAsJsonObject("data");
            names.add(data.getAsJsonObject("whom").get("name").getAsString());
        }
        return names;
    }

    /** The business data of a billing request, decrypted as the stand-in reads it. */
    static JsonObject reqData(StandInServer.Request request) throws Exception {
        JsonObject envelope = JsonParser.parseString(CryptUtil.aesDecrypt(request.bodyText())).getAsJsonObject();
        return JsonParser.parseString(URLDecoder.decode(envelope.get("reqdata").getAsString(), "UTF-8")).getAsJsonObject();
    }

    /** The fields (cxt, decrypted as the stand-in reads them) of the first pay report of that name. */
    JsonObject kafkaFields(String name) {
        for (StandInServer.Request request : requests("/reportToKafka")) {
            JsonObject data = request.json().getAsJsonObject().getAsJsonObject("data");
            if (data.getAsJsonObject("whom").get("name").getAsString().equals(name)) {
                return JsonParser.parseString(CryptUtil.aesDecrypt(data.get("cxt").getAsString())).getAsJsonObject();
            }
        }
        return null;
    }

    /** The logger's stored entries. */
    static String loggedEntries() {
        StringBuilder all = new StringBuilder();
        for (LogEntity entity : new LoggerDao().queryAll()) {
            all.append(entity.getContent()).append('\n');
        }
        return all.toString();
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
