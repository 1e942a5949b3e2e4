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
import java.util.List;

/**
 * Android's part of the game's start under Robolectric, for the tests and for UnityHost: the
 * stand-in server, the launcher activity named by the manifest (after the manifest's Application,
 * which Robolectric creates first), the screens the game starts, the user granting the permissions
 * they ask for, and time passing until the main looper and the background work are quiet.
 */
final class GameHost implements AutoCloseable {
    private static final Duration STEP = Duration.ofMillis(50);
    private static final int QUIET_ROUNDS = 10;
    private static final int MAX_ROUNDS = 400;

    final StandInServer server;
    final Application app;
    final ActivityController<? extends Activity> controller;
    final Activity game;
    /** Every activity the game started, in order. */
    final List<Intent> started = new ArrayList<>();
    /** The screens of this app among them, as Android launched them. */
    final List<Activity> screens = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    private GameHost() throws Exception {
        forget(PermissionManager.class, "INSTANCE");
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(activityClass(launcher.getComponent()), launcher).setup();
        game = controller.get();
    }

    /** Starts the game as the launcher does, and lets its start run. */
    static GameHost launch() throws Exception {
        GameHost host = new GameHost();
        host.settle();
        return host;
    }

    /** Lets time pass until the main looper has had nothing to do for a while. */
    void settle() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && quiet < QUIET_ROUNDS; round++) {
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
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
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
        return any;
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
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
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
    static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public void close() {
        server.stop();
    }
}
