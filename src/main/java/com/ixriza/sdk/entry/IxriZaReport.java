/*
 * Gives the game one static method per report kind, each forwarding its arguments to the
 * ReportManager singleton and returning nothing. No state is kept here, and the singleton is
 * looked up again on every call. Only logEvent alters its input, replacing a null map with an
 * empty one before forwarding. The four deprecated report overloads differ only in whether values
 * arrive as a Map or a Bundle and whether filters arrive as varargs or a List.
 */
package com.ixriza.sdk.entry;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade over ReportManager. Every method swallows failures so that reporting never breaks
 * the caller. A NoClassDefFoundError, raised when a class the call needs cannot be loaded, is only
 * printed. Any other Throwable goes to IxriZaLogger.logError.
 */
public class IxriZaReport {
    /**
     * Values are typed Object here, unlike the String maps of logEvent and reportCustom, and are
     * passed through as given, null included.
     */
    public static void logClient(String event, Map<String, Object> values) {
        // getInstance is called inside the try, so a failure while obtaining the singleton is
        // swallowed the same way as one from the report itself, and the caller gets no signal that
        // nothing was sent.
        try {
            ReportManager.getInstance().reportClientEvent(event, values);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Both strings go to reportError as given; no null check is made here.
     */
    public static void logError(String data, String error) {
        try {
            ReportManager.getInstance().reportError(data, error);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void logEvent(String event, Map<String, String> values) {
        // A null map is swapped for an empty HashMap so reportEvent always receives a map; an
        // empty map passed in is forwarded as is.
        if (values == null) {
            values = new HashMap<>();
        }
        try {
            ReportManager.getInstance().reportEvent(event, values);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    @Deprecated
    public static void report(String event, Map<String, String> params, String... filters) {
        try {
            ReportManager.getInstance().report(event, params, filters);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void reportAddToCart() {
        try {
            ReportManager.getInstance().reportAddToCart();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportAlliance() {
        try {
            ReportManager.getInstance().reportAlliance();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportCancelPay() {
        try {
            ReportManager.getInstance().reportCancelPay();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportConsumerGold() {
        try {
            ReportManager.getInstance().reportConsumerGold();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Unlike the deprecated report overloads, this forwards to reportCustomEvent, and filters come
     * as a List rather than varargs.
     */
    public static void reportCustom(String event, Map<String, String> values, List<String> filters) {
        try {
            ReportManager.getInstance().reportCustomEvent(event, values, filters);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportEnterGameStore() {
        try {
            ReportManager.getInstance().reportEnterGameStore();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportEnterGiftBagStore() {
        try {
            ReportManager.getInstance().reportEnterGiftBagStore();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportFinishGuide() {
        try {
            ReportManager.getInstance().reportFinishGuide();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportGetGift() {
        try {
            ReportManager.getInstance().reportGetGift();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportJoinGroup() {
        try {
            ReportManager.getInstance().reportJoinGroup();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * The level is passed as a String and is not parsed or checked here.
     */
    public static void reportLevelUp(String levelStr) {
        try {
            ReportManager.getInstance().reportLevelUp(levelStr);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * The order id is forwarded as given; no empty or null check is made before reportPay.
     */
    public static void reportPay(String orderId) {
        try {
            ReportManager.getInstance().reportPay(orderId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportPvp() {
        try {
            ReportManager.getInstance().reportPvp();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportShare() {
        try {
            ReportManager.getInstance().reportShare();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    public static void reportStartCheckOut() {
        try {
            ReportManager.getInstance().reportStartCheckOut();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Same as the Map overload above but with values in a Bundle, so the call resolves to the
     * Bundle form of ReportManager.report.
     */
    @Deprecated
    public static void report(String event, Bundle values, String... filters) {
        try {
            ReportManager.getInstance().report(event, values, filters);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Resolves to the Map-and-List form of ReportManager.report; the List is forwarded as given,
     * null included.
     */
    @Deprecated
    public static void report(String event, Map<String, String> values, List<String> filters) {
        try {
            ReportManager.getInstance().report(event, values, filters);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * The Bundle-and-List pairing is the last of the four deprecated shapes; like the others it
     * only forwards and swallows failures.
     */
    @Deprecated
    public static void report(String event, Bundle values, List<String> filters) {
        try {
            ReportManager.getInstance().report(event, values, filters);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }

    }
}
