package com.ixriza.ctk.util;

import android.app.Application;

/**
 * Keeps the Application that initCTK was given, for the parts of the library that have no
 * Context of their own.
 */
public class ApplicationHelper {

    private static Application application;

    private ApplicationHelper() {
    }

    public static void init(Application application) {
        ApplicationHelper.application = application;
    }

    public static Application getApplication() {
        return application;
    }
}
