package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.BillingClient;

/**
 * The "result" value of a channelpayresult report for a store response code.
 */
class GoogleResultMapper {

    static String getResult(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.OK
                ? ReportNames.ResultTypes.RESULT_SUCCESS : ReportNames.ResultTypes.RESULT_FAIL;
    }
}
