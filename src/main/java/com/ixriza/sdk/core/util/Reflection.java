package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Calls into optional modules by name, so that they need not be in the build.
 */
public class Reflection {

    /**
     * Calls the static method of the named class whose parameter types are the classes of args
     * (null args: no parameters) and returns its result.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = args[i].getClass();
        }
        return invokeMethod(Class.forName(className), methodName, null, types, args);
    }

    /**
     * Calls the method of cls with exactly these parameter types on target (null for a static
     * method) and returns its result.
     */
    public static Object invokeMethod(Class<?> cls, String methodName, Object target, Class<?>[] types, Object... args) throws Exception {
        Method method = cls.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
