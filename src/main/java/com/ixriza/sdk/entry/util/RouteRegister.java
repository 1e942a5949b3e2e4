package com.ixriza.sdk.entry.util;

import com.alibaba.android.arouter.core.LogisticsCenter;

import java.lang.reflect.Method;

/**
 * Registers the route tables that arouter-compiler generated, the way ARouter's register plugin does:
 * the plugin adds a LogisticsCenter.register(className) call for each generated
 * ARouter$$Root/Providers/Interceptors class at build time. Without it, ARouter.init looks for those
 * classes by scanning the installed APK's dex files, and where there are none (the JVM) it finds nothing.
 * Runs before ARouter.init, whose afterInit already looks up arouter-api's own InterceptorService.
 */
public class RouteRegister {
    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes.";
    /**
     * The modules that arouter-compiler ran over: this app (AROUTER_MODULE_NAME) and arouter-api.
     */
    private static final String[] MODULES = {"app", "arouterapi"};
    private static final String[] TABLES = {"Root", "Providers", "Interceptors"};

    public static void register() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : MODULES) {
                for (String table : TABLES) {
                    String className = ROUTES_PACKAGE + "ARouter$$" + table + "$$" + module;
                    // The compiler makes no table of a kind the module has nothing of (e.g. no interceptors).
                    try {
                        Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    register.invoke(null, className);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ARouter routes not registered", e);
        }
    }
}
