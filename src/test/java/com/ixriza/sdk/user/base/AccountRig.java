package com.ixriza.sdk.user.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game as the account jobs see it: the stand-in server on the config asset's port, a game
 * activity, OneMTSDK.init (core and accountBase from the asset's modules) and the game's user
 * callback listener, which counts what reaches it. The account singletons outlive a test in this
 * JVM, so they are pointed at this test's application first.
 */
public class AccountRig implements OnUserCallbackListener {

    public final StandInServer standIn;
    public final Activity activity;
    public int loginSuccess;
    public int loginFailed;
    public int reload;
    public IxriZaUserInfo lastUserInfo;

    private AccountRig() throws Exception {
        resetSingletons();
        standIn = startStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);
        UserCallbackManager.getInstance().setOnUserCallbackListener(this);
    }

    /**
     * The config asset names the stand-in's port; another build on this machine may hold it for a
     * moment.
     */
    private static StandInServer startStandIn() throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public static AccountRig start() throws Exception {
        return new AccountRig();
    }

    public void stop() {
        UserCallbackManager.getInstance().setOnUserCallbackListener(null);
        standIn.stop();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on it).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /**
     * Logs this device in (IxriZaAccount.login) and waits for the game's callback.
     */
    public void deviceLogin() throws Exception {
        final int before = loginSuccess;
        LoginManager.getInstance().login(activity);
        await(() -> loginSuccess > before);
    }

    static void resetSingletons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.getInstance();
        set(accountManager, "sharedPrefUtil", new SharedPrefUtil(app, AccountManager.SP_NAME));
        set(accountManager, "loginedAccount", null);
        set(accountManager, "accountInfoChangedListenerList", new ArrayList<>());
        set(LoginManager.getInstance(), "sharedPrefUtil", new SharedPrefUtil(app, LoginManager.SP_NAME));
        set(SecurityPwdManager.getInstance(), "prefs", new SharedPrefUtil(app, "SdkSecurityPwd"));
        Field config = ServerConfigManager.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        // ARouter is set up once per JVM: its context and the providers made with it are the
        // first test's; this test's application takes their place
        for (String holder : new String[]{"com.alibaba.android.arouter.launcher._ARouter",
                "com.alibaba.android.arouter.core.LogisticsCenter"}) {
            Field routerContext = Class.forName(holder).getDeclaredField("mContext");
            routerContext.setAccessible(true);
            routerContext.set(null, app);
        }
        Field providers = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Override
    public void onUserLoginFailed() {
        loginFailed++;
    }

    @Override
    public void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo) {
        loginSuccess++;
        lastUserInfo = ixriZaUserInfo;
    }

    @Override
    public void onUserReload() {
        reload++;
    }

    @Override
    public void onUserBound(int accountPlatform) {
    }

    @Override
    public void onUserInfoChanged(int statusCode, IxriZaUserInfo ixriZaUserInfo) {
    }
}
