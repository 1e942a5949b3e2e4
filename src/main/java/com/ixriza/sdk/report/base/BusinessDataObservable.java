/*
 * Builds the signed HTTP request that sends one business event to the report API.
 * generateObservable merges the caller's extra parameters with game, account, device and language
 * fields and encodes them into one body string. It then has the reporter's createSign hash that
 * exact string with a timestamp, and posts appid, name, body, timestamp and sign together. The
 * identity values are read from the static getters each time a request is generated, not when the
 * object is constructed.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.http.ReportBaseApiServiceFactory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

class BusinessDataObservable implements IAsyncObservableGenerator<SdkHttpResult> {
    final BusinessDataReporter reporter;
    final Map extraParams;
    final String eventName;

    BusinessDataObservable(BusinessDataReporter reporter, Map extraParams, String eventName) {
        this.reporter = reporter;
        this.extraParams = extraParams;
        this.eventName = eventName;
    }

    @Override
    public Observable<SdkHttpResult> generateObservable() {

        // A non-null extraParams is the caller's own map, so the fields put below are written into
        // it and replace any caller entries with the same keys; a null map is swapped for a fresh
        // HashMap.
        Map params = extraParams;
        if (params == null) {
            params = new HashMap();
        }

        String gameAppId = IxriZaCore.getGameAppId();
        String userId = AccountProvider.getUserId();
        String serverId = IxriZaCore.getGameServerId();
        String gameLanguageStr = IxriZaCore.getGameLanguageStr();
        String os = DeviceUtil.getOS();
        String socialUserId = SocialProvider.getSocialUserId();
        String sdId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();

        params.put("appId", gameAppId);
        params.put("userId", userId);
        params.put("serverId", serverId);
        params.put("lang", gameLanguageStr);
        params.put("platform", os);
        params.put("appUserId", socialUserId);
        params.put("deviceId", sdId);

        // The timestamp is in seconds, and the same string is both sent and fed into the
        // signature, so the server can recompute the sign.
        String timestamp = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());

        Map<String, Object> urlMap = new HashMap<>();
        urlMap.put("appid", IxriZaCore.getGameAppId());
        urlMap.put("name", eventName);
        // The body is encoded once and that string is reused for the sign, so the signed text and
        // the sent text cannot drift apart.
        String body = SdkHttpUtil.encode(params);
        urlMap.put("body", body);
        urlMap.put("timestamp", timestamp);

        String sign = reporter.createSign(timestamp, body);
        urlMap.put("sign", sign);

        return ReportBaseApiServiceFactory.getBusinessDataReportApiService().businessDataReport(SdkRequestBodyFactory.createRequestBodyOriginal(urlMap));
    }
}
