package com.ixriza.sdk.report.base;

import android.content.Context;

/**
 * The push switch under the name SdkAdReportManager uses; the same as ReportBaseInfoUtils.isPushOn.
 */
class PushStatusUtil {

    static boolean isPushOn(Context context) {
        return ReportBaseInfoUtils.isPushOn(context);
    }
}
