package com.ixriza.sdk.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the SDK as the game does (OneMTSDK.init on the game's activity, the config asset naming
 * "core" and "social") against the stand-in server, and waits for what the main thread and the
 * network deliver.
 */
public final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /**
     * The stand-in server on the port the config asset names. Other test runs on this machine may
     * hold the port for a while, so the start waits for it.
     */
    public static StandInServer startStandIn() throws Exception {
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * A fresh process's view of the singletons that keep an earlier test's Application.
     */
    public static void forgetEarlierProcess() throws Exception {
        clear(ServerConfigManager.class, "instance");
        clear(PermissionManager.class, "INSTANCE");
    }

    public static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The game's activity, the SDK started on it, and the server config fetched by the start.
     */
    public static Activity startSdk() throws Exception {
        forgetEarlierProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServerConfigManager.getInstance().getServerConfig().getCommunityH5Url() != null;
            }
        });
        return activity;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The request that has come to the path (waits for it).
     */
    public static StandInServer.Request awaitRequest(final StandInServer standIn, final String path) throws Exception {
        final StandInServer.Request[] found = new StandInServer.Request[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StandInServer.Request request : standIn.requests()) {
                    if (path.equals(request.path)) {
                        found[0] = request;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * The next activity started from the activity (waits for it).
     */
    public static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(activity).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Posts a message for a player, as the community, the support staff or the event team would.
     */
    public static void postMessage(StandInServer standIn, String board, String appId, String playerId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.url() + "standin/social/message").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"board\":\"" + board + "\",\"appId\":\"" + appId
                + "\",\"playerId\":\"" + playerId + "\"}").getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }
}
