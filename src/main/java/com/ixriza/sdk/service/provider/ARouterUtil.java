/*
 * Fetches provider service instances through ARouter, by route path or by interface class; both
 * lookups catch any exception, print it and return null, so callers must check the result for
 * null.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter的常用跳转，添加异常捕获
 */
public class ARouterUtil {

    /**
     * 通过ProviderService的path获取服务实例
     *
     * @param path 路由路径
     */
    public static Object navigation(String path) {

        Object providerService = null;
        try {

            providerService = ARouter.getInstance().build(path).navigation();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when the lookup threw; the path-based result is a plain Object that the caller must
        // cast.
        return providerService;
    }

    /**
     * 通过ProviderService的Class对象获取服务实例
     *
     * @param tClass ProviderService类型
     */
    public static <T> T navigation(Class<? extends T> tClass) {
        T target = null;
        try {
            target = ARouter.getInstance().navigation(tClass);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return target;
    }
}
