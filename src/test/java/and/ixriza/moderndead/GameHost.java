package and.ixriza.moderndead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.stubs.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Android's part of the game's start under Robolectric, for the tests and for UnityHost: the
 * stand-in server, the launcher activity named by the manifest (after the manifest's Application,
 * which Robolectric creates first), the screens the game starts, the user granting (or refusing) the
 * permissions they ask for, and time passing until the main looper and the background work are quiet.
 */
public final class GameHost implements AutoCloseable {
    private static final Duration STEP = Duration.ofMillis(50);
    /** At least this much of the game's time passes (the launch screen takes 2.5 s). */
    private static final int MIN_ROUNDS = 60;
    private static final int QUIET_ROUNDS = 20;
    private static final int MAX_ROUNDS = 400;

    public final StandInServer server;
    final Application app;
    public final ActivityController<? extends Activity> controller;
    public final Activity game;
    /** Every activity the game started, in order. */
    final List<Intent> started = new ArrayList<>();
    /** The screens of this app among them, as Android launched them. */
    final List<Activity> screens = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final boolean grant;

    private GameHost(boolean grant) throws Exception {
        this.grant = grant;
        forget(PermissionManager.class, "INSTANCE");
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(activityClass(launcher.getComponent()), launcher).setup();
        game = controller.get();
    }

    /** Starts the game as the launcher does, and lets its start run; the user grants what it asks. */
    public static GameHost launch() throws Exception {
        return launch(true);
    }

    /** As launch(), the user granting or refusing every permission the game asks for. */
    static GameHost launch(boolean grant) throws Exception {
        GameHost host = new GameHost(grant);
        host.settle();
        return host;
    }

    /**
     * Lets a few seconds of the game's time pass, and more until the main looper has had nothing to
     * do for a while (at most 20 s).
     */
    void settle() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && (round < MIN_ROUNDS || quiet < QUIET_ROUNDS); round++) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /**
     * One step of time: what is due on the main looper runs, started screens open, permission
     * requests are granted, background threads get their turn. True when anything happened.
     */
    boolean step() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Duration next = main.getNextScheduledTaskTime();
        boolean busy = !main.isIdle()
                || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + STEP.toMillis());
        main.idleFor(STEP);
        busy |= openStartedScreens();
        busy |= grantRequestedPermissions();
        Thread.sleep(10);
        return busy;
    }

    private boolean openStartedScreens() {
        // Robolectric hands the started activities out latest first
        List<Intent> latestFirst = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            latestFirst.add(next);
        }
        Collections.reverse(latestFirst);
        for (Intent intent : latestFirst) {
            started.add(intent);
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (!app.getPackageName().equals(component.getPackageName())) {
                continue;
            }
            if (component.equals(game.getComponentName())) {
                // singleTask: the running game gets the intent
                controller.newIntent(intent);
                continue;
            }
            screens.add(Robolectric.buildActivity(activityClass(component), intent).setup().get());
        }
        return !latestFirst.isEmpty();
    }

    private boolean grantRequestedPermissions() {
        boolean any = false;
        List<Activity> activities = new ArrayList<>(screens);
        activities.add(game);
        for (Activity activity : activities) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked == null || answered.contains(asked)) {
                continue;
            }
            answered.add(asked);
            any = true;
            int[] results = new int[asked.requestedPermissions.length];
            if (grant) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            } else {
                shadowOf(app).denyPermissions(asked.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric keeps static singletons between tests; this one holds an earlier Application. */
    public static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public void close() {
        server.stop();
    }
}
