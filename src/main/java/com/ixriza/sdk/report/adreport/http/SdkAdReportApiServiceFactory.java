package com.ixriza.sdk.report.adreport.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.report.base.http.SdkAdReportApiService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * The ad-report host's service and request bodies (adreport SdkAdReportManager).
 */
public class SdkAdReportApiServiceFactory {

    public static SdkAdReportApiService getAdReportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("adReport"), SdkAdReportApiService.class);
    }

    /**
     * The SDK's signed request body around the given fields.
     */
    public static RequestBody createRequestBodyForAd(Map<String, Object> paramMap) {
        return SdkRequestBodyFactory.createRequestBody(paramMap);
    }

    /**
     * A big-data row: the extra fields with the table and event name beside them. The caller's map
     * is not changed; a null map adds nothing.
     */
    public static RequestBody createBigDataRequestBody(String tableName, String eventName, Map<String, Object> extra) {
        Map<String, Object> paramMap = new HashMap<>();
        if (extra != null) {
            paramMap.putAll(extra);
        }
        paramMap.put("tablename", tableName);
        paramMap.put("eventname", eventName);
        return SdkRequestBodyFactory.createRequestBody(paramMap);
    }
}
