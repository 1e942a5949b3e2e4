/*
 * Static helpers that send billing events to three sinks: the shared logger for errors and info
 * events, the billing API client for pay events tied to a PayInfo, and the report manager for
 * checkout, pay and cancel events. The report-manager calls catch any Throwable, so a failing
 * report does not reach the payment flow that called it.
 */
package com.ixriza.sdk.billing;

import android.util.Log;

import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Map;

public class BillingReporter {

    public static void reportError(Throwable throwable) {
        IxriZaLogger.logError(throwable);
    }

    public static void reportInfo(Throwable throwable) {
        // Capacity 1 with load factor 1 holds the single stack-trace entry without resizing.
        Map<String, Object> data = new HashMap<>(1, 1f);
        data.put("stackTrace", Log.getStackTraceString(throwable));
        IxriZaLogger.logInfo2("billingException", data);
    }

    public static void reportInfo(String eventName, Map<String, Object> data) {
        IxriZaLogger.logInfo2(eventName, data);
    }

    public static void reportKafka(String eventName, Map<String, Object> data, PayInfo payInfo, Callback callback) {
        BillingApiClient.getInstance().reportPayEvent(eventName, data, payInfo, callback);
    }

    public static void reportKafka(String eventName, Map<String, Object> data, PayInfo payInfo) {
        // Passes a null callback, so the caller gets no success notice for this event.
        BillingApiClient.getInstance().reportPayEvent(eventName, data, payInfo, null);
    }

    public interface Callback {
        void onSuccess();
    }

    public static void reportCancelPay() {
        try {
            ReportManager.getInstance().reportCancelPay();
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void reportPay(String goodId) {
        try {
            ReportManager.getInstance().reportPay(goodId);
        } catch (Throwable e) {
        }
    }

    public static void reportStartCheckOut() {
        try {
            ReportManager.getInstance().reportStartCheckOut();
        } catch (Throwable e) {
        }
    }
}
