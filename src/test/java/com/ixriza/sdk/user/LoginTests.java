package com.ixriza.sdk.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.stubs.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the account login tests share: the SDK started as the game starts it (OneMTSDK.init on the
 * game's activity, the config asset's modules) against the stand-in server, and the game's side of
 * the user callbacks.
 */
public final class LoginTests {

    /**
     * The game's user callback listener (MyNativeActivity's part): what it was told.
     */
    public static class Game implements OnUserCallbackListener {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onUserLoginFailed() {
            calls.add("loginFailed");
        }

        @Override
        public void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo) {
            calls.add("login");
        }

        @Override
        public void onUserReload() {
            calls.add("reload");
        }

        @Override
        public void onUserBound(@IxriZaAccountPlatform int accountPlatform) {
            calls.add("bound " + accountPlatform);
        }

        @Override
        public void onUserInfoChanged(int statusCode, IxriZaUserInfo ixriZaUserInfo) {
            calls.add("infoChanged " + statusCode);
        }
    }

    private LoginTests() {
    }

    /**
     * The game's activity after OneMTSDK.init, with the game listening to the user callbacks. The
     * account singletons that keep an earlier test's preferences (Robolectric keeps statics between
     * tests) are dropped or emptied first.
     */
    public static Activity startSdk(Game game) throws Exception {
        clearStatic(EmailManager.class, "instance");
        clearStatic(GoogleManager.class, "instance");
        ((List<?>) field(UserInstanceManager.getInstance(), "userInstanceList")).clear();
        AccountManager.getInstance().reset();
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        // ARouter starts routed screens from the application it was first initialised with
        Field routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        routerContext.setAccessible(true);
        routerContext.set(null, RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);
        UserCallbackManager.getInstance().setOnUserCallbackListener(game);
        return activity;
    }

    /**
     * The stand-in server on the port the config asset names, once it is free (the last test's
     * server may take a moment to let it go, and other test runs on this machine use it too).
     */
    public static StandInServer startServer() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (attempt == 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * A guest account, as the game's login command gets it (device auto-login).
     */
    public static AccountInfo guestLogin(Activity activity, Game game) throws Exception {
        LoginManager.getInstance().login(activity);
        await(() -> game.calls.contains("login"));
        game.calls.clear();
        return AccountManager.getInstance().getLoginedAccount();
    }

    /**
     * What follows happens on another device: the servers know a device by the sdid of its requests.
     */
    public static void anotherDevice() throws Exception {
        Object identifier = field(IxriZaIdentifier.getInstance(RuntimeEnvironment.getApplication()), "sdIdentifier");
        Field sdId = Class.forName("com.ixriza.sdk.identifier.BaseIdentifier").getDeclaredField("sdId");
        sdId.setAccessible(true);
        sdId.set(identifier, UUID.randomUUID().toString().toUpperCase());
    }

    /**
     * Runs the main looper until the condition holds (the HTTP answers arrive on other threads).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the server has answered every request so far and the answers were handled.
     */
    public static void settle(StandInServer standIn) throws InterruptedException {
        int seen;
        do {
            seen = standIn.requests().size();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } while (seen != standIn.requests().size());
    }

    /**
     * The activity started last (through ARouter, from the application), built from its intent.
     */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static List<String> paths(StandInServer standIn) {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : standIn.requests()) {
            paths.add(request.path);
        }
        return paths;
    }

    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
