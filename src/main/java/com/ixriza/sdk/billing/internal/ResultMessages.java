package com.ixriza.sdk.billing.internal;

import android.app.Application;
import android.util.SparseArray;

import com.ixriza.sdk.billing.R;

/**
 * The message sent with each purchase result code (IxriZaPayment.PAY_RESULT_*), read from the
 * resources once in init, in the app's language at that time. Before init, and for an unknown
 * code, the message is "".
 */
final class ResultMessages {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    private ResultMessages() {
    }

    static void init(Application application) {
        MESSAGES.put(0, application.getString(R.string.omt_sdk_billing_result_0));
        MESSAGES.put(1, application.getString(R.string.omt_sdk_billing_result_1));
        MESSAGES.put(2, application.getString(R.string.omt_sdk_billing_result_2));
        MESSAGES.put(3, application.getString(R.string.omt_sdk_billing_result_3));
        MESSAGES.put(4, application.getString(R.string.omt_sdk_billing_result_4));
        MESSAGES.put(5, application.getString(R.string.omt_sdk_billing_result_5));
        MESSAGES.put(6, application.getString(R.string.omt_sdk_billing_result_6));
        MESSAGES.put(7, application.getString(R.string.omt_sdk_billing_result_7));
        MESSAGES.put(8, application.getString(R.string.omt_sdk_billing_result_8));
        MESSAGES.put(100, application.getString(R.string.omt_sdk_billing_result_100));
        MESSAGES.put(1000, application.getString(R.string.omt_sdk_billing_result_1000));
    }

    static String getMessage(int code) {
        return MESSAGES.get(code, "");
    }
}
