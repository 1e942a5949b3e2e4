package com.ixriza.sdk.report.base;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * A report instance of the given platform that writes each call as "method[args]" into a list.
 */
public final class RecordingReportInstance {

    private RecordingReportInstance() {
    }

    public static IReportInstance of(final IxriZaDataPlatform platform, final List<String> calls) {
        return (IReportInstance) Proxy.newProxyInstance(IReportInstance.class.getClassLoader(),
                new Class<?>[]{IReportInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPlatformName":
                            return platform;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                            return null;
                    }
                });
    }
}
