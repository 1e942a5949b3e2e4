package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;

import java.util.Map;

public class BusinessDataReporter {

    public void reportBusinessData(String eventName, Map<String, Object> extraParams) {
        IxriZaHttp.execute(new BusinessDataObservable(this, extraParams, eventName), new
                SimpleSdkHttpResultObserver(false));
    }

    // md5(appid=...&body=...&timestamp=... + appKey)
    String createSign(String timestamp, String body) {
        String appId = IxriZaCore.getGameAppId();
        // The app key is appended with no separator. With appid 7, body abc and timestamp 100, the
        // hash input is "appid=7&body=abc&timestamp=100" followed by the key. The body must be the
        // exact string sent.
        return EncryptUtil.md5(new StringBuilder().append("appid=" + appId + "&body=" + body + "&timestamp=" + timestamp)
                .append(IxriZaCore.getGameAppKey()).toString());
    }

    private BusinessDataReporter() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call.
     */
    private static class BusinessDataReporterHolder {
        private static final BusinessDataReporter instance = new BusinessDataReporter();
    }

    public static BusinessDataReporter getInstance() {
        return BusinessDataReporterHolder.instance;
    }

    public void reportBusinessDataToKafka(String topic, String eventName, Map<String, Object> payload) {
        // Kafka responses go to KafkaResultObserver, with isShowToast false.
        IxriZaHttp.execute(new KafkaReportObservable(this, topic, eventName, payload), new KafkaResultObserver(this, false));
    }
}
