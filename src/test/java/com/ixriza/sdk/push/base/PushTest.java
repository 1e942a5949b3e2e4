package com.ixriza.sdk.push.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.push.firebase.SdkFirebaseInstanceIdService;
import com.ixriza.sdk.push.firebase.SdkFirebaseMessagingService;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push from the start of the SDK to a tapped notification. The device has Google Play services and
 * FCM hands out a token: the two shadows below answer as those services would. The account module is
 * not in the build yet: Account stands in for it behind ARouter, as a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushTest.PlayServicesPresent.class, PushTest.FcmToken.class})
public class PushTest {

    static final String TOKEN = "fcm-token-100000000001";

    private StandInServer server;
    private final List<PushHandleEvent> socialEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FcmToken.renewed = false;
        ReflectionHelpers.setStaticField(ServerConfigManager.class, "instance", null);
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        register.invoke(null, AccountRoot.class.getName());
        register.invoke(null, AccountProviders.class.getName());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(PushHandleEvent event) {
        socialEvents.add(event);
    }

    @Test
    public void channelTokenMessageTapAndOnline() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);
        // the server's config asks for push data reports
        await(() -> ServerConfigManager.getInstance().getServerConfig().isPushDataReport() ? Boolean.TRUE : null);

        // pushBase: the channel; pushFirebase: the token, fetched off the main thread.
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("sdk_push_channel"));
        await(() -> TOKEN.equals(PushManager.getInstance().getPushToken()) ? TOKEN : null);

        // After login the token goes to the server with the user.
        EventBus.getDefault().post(new UserLoginedEvent(Account.USER_ID, "session-1"));
        JsonObject registered = request("/registerDevice").reqData().getAsJsonObject();
        assertEquals(Account.USER_ID, registered.get("userid").getAsString());
        assertEquals(TOKEN, registered.get("devicetoken").getAsString());

        // FCM renews the token: the new one goes to the server too.
        FcmToken.renewed = true;
        Robolectric.buildService(SdkFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        await(() -> count("/registerDevice") == 2 ? Boolean.TRUE : null);
        assertEquals(TOKEN + "-2", server.requests().stream().filter(r -> r.path.equals("/registerDevice"))
                .reduce((first, second) -> second).get().reqData().getAsJsonObject().get("devicetoken").getAsString());

        // A message arrives: a notification that opens the game with the payload.
        ComponentName game = new ComponentName(activity, "and.ixriza.moderndead.GameActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "100000000001")
                .putExtra("title", "Your mall has a gift")
                .putExtra("u", "{\"custom\":\"ixriza://push?action=GameMall&data="
                        + URLEncoder.encode("{\"id\":7}", "UTF-8") + "\",\"msginfo\":{\"taskid\":\"t-42\"}}");
        Robolectric.buildService(SdkFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification notification = await(() -> shadowOf(notifications).getAllNotifications().isEmpty()
                ? null : shadowOf(notifications).getAllNotifications().get(0));
        assertEquals("sdk_push_channel", notification.getChannelId());
        assertEquals("Your mall has a gift", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(game, tap.getComponent());

        // The tap starts the game with it; once the game is online it goes to social, the
        // server hears it was opened, the Kafka report counts it and the notifications are cleared.
        IxriZaPush.checkPushMessage(activity, tap);
        OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.4.2");
        assertEquals(1, socialEvents.size());
        assertEquals("GameMall", socialEvents.get(0).getAction());
        assertEquals("{\"id\":7}", socialEvents.get(0).getData());
        JsonObject opened = request("/messageOpen").reqData().getAsJsonObject();
        assertEquals(TOKEN + "-2", opened.get("devicetoken").getAsString());
        assertEquals("t-42", JsonParser.parseString(opened.get("msginfo").getAsString())
                .getAsJsonObject().get("taskid").getAsString());
        JsonObject kafka = request("/reportToKafka").json().getAsJsonObject();
        assertEquals("noticeopen", kafka.getAsJsonObject("data").getAsJsonObject("whom").get("name").getAsString());
        assertEquals("t-42", kafka.getAsJsonObject("data").getAsJsonObject("cxt").get("noticeid").getAsString());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // A chat push goes to the chat module, absent here (nothing handles it); any other action
        // goes to the game's callback with its data as a map. Both are still reported opened.
        final List<Object> handled = new ArrayList<>();
        PushManager.getInstance().registerDidReceiveMessageCallback((action, content) -> {
            handled.add(action);
            handled.add(content);
        });
        IxriZaPush.checkPushMessage(activity, tapped("IM", "{\"room\":1}", "t-43"));
        OneMTSDK.gameReline();
        IxriZaPush.checkPushMessage(activity, tapped("OpenShop", "{\"shop\":\"gems\"}", "t-44"));
        OneMTSDK.gameOnline("Alice", "p-1", "s-9", "3", "1.4.2");
        assertEquals(1, socialEvents.size());
        assertEquals(2, handled.size());
        assertEquals("OpenShop", handled.get(0));
        assertEquals(Collections.singletonMap("shop", "gems"), handled.get(1));
        await(() -> count("/messageOpen") == 3 ? Boolean.TRUE : null);
    }

    /**
     * The intent of a tapped notification, as PushNotificationManager writes it.
     */
    private static Intent tapped(String action, String data, String taskId) {
        PushInfo info = new PushInfo();
        info.setCustom(Uri.parse("ixriza://push").buildUpon()
                .appendQueryParameter("action", action).appendQueryParameter("data", data).build().toString());
        info.setMsgInfo("{\"taskid\":\"" + taskId + "\"}");
        return new Intent().putExtra(PushNotificationManager.KEY_PUSH_INFO, new Gson().toJson(info));
    }

    private int count(String path) {
        int count = 0;
        for (StandInServer.Request request : server.requests()) {
            if (path.equals(request.path)) {
                count++;
            }
        }
        return count;
    }

    private StandInServer.Request request(String path) throws InterruptedException {
        return await(() -> {
            for (StandInServer.Request request : server.requests()) {
                if (path.equals(request.path)) {
                    return request;
                }
            }
            return null;
        });
    }

    private static <T> T await(Supplier<T> check) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Google Play services is installed and up to date.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * FCM's answer to a token request: a token for the sender.
     */
    @Implements(FirebaseInstanceId.class)
    public static class FcmToken {
        /**
         * The instance the default FirebaseApp would give, without the app (its fields stay unset:
         * only getToken is asked).
         */
        @Implementation
        protected static FirebaseInstanceId getInstance() throws ReflectiveOperationException {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            FirebaseInstanceId instance = (FirebaseInstanceId) unsafe.getClass()
                    .getMethod("allocateInstance", Class.class).invoke(unsafe, FirebaseInstanceId.class);
            // Robolectric's link from an instance to its shadow, which a constructor would have set.
            ReflectionHelpers.setField(instance, "__robo_data__", new FcmToken());
            return instance;
        }

        static volatile boolean renewed;

        @Implementation
        protected String getToken(String senderId, String scope) {
            return "fcm-token-" + senderId + (renewed ? "-2" : "");
        }
    }

    /**
     * The logged-in account, where the account module's AccountProviderService will be.
     */
    public static class Account implements AccountProviderService {
        static final String USER_ID = "u-1001";

        @Override
        public void init(Context context) {
        }

        @Override
        public String getSessionId() {
            return "session-1";
        }

        @Override
        public String getUserId() {
            return USER_ID;
        }
    }

    /**
     * Account's route tables, in the form arouter-compiler gives them.
     */
    public static class AccountRoot implements IRouteRoot {
        @Override
        public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
            routes.put("test_account", AccountGroup.class);
        }
    }

    public static class AccountGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/test_account/action", meta());
        }
    }

    public static class AccountProviders implements IProviderGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> providers) {
            providers.put(AccountProviderService.class.getName(), meta());
        }
    }

    private static RouteMeta meta() {
        return RouteMeta.build(RouteType.PROVIDER, Account.class, "/test_account/action", "test_account",
                null, -1, Integer.MIN_VALUE);
    }
}
