/*
 * Hands out API service instances for the data, Kafka and ad report base URLs and builds request
 * bodies for them. Ad and big-data bodies go through the SDK's shared body factory. The Kafka body
 * is assembled here as JSON, with a topic signature, an event envelope and a block of device, app
 * and player identity fields.
 */
package com.ixriza.sdk.report.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReportBaseApiServiceFactory {
    /**
     * Decrypted once at class load from an application string resource; it is used only as the
     * secret tail of the Kafka sign.
     */
    private static final String KAFKA_KEY= DecryptUtil.decrypt(IxriZaCore.getApplication().getString(R.string.kafka_key));

    public static SdkBusinessDataReportApiService getBusinessDataReportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("dataReport"), SdkBusinessDataReportApiService.class);
    }

    public static SdkBusinessDataReportApiService getKafkaBusinessDataReportApiService() {
       return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("kafkaReport"), SdkBusinessDataReportApiService.class);
    }

    public static SdkAdReportApiService getAdReportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("adReport"), SdkAdReportApiService.class);
    }

    public static RequestBody createRequestBodyForAd(Map<String, Object> paramMap) {
        return SdkRequestBodyFactory.createRequestBody(paramMap);
    }

    /**
     * A big-data row: table and event name next to the extra fields, in the SDK's signed body.
     */
    public static RequestBody createBigDataRequestBody(String tableName, String eventName, Map<String, Object> extra) {
        // extra is copied first, so a tablename or eventname key inside it is overwritten by the
        // arguments. A null extra yields a body with just those two keys.
        Map<String, Object> paramMap = new HashMap<>();
        if (extra != null) {
            paramMap.putAll(extra);
        }
        paramMap.put("tablename", tableName);
        paramMap.put("eventname", eventName);
        return SdkRequestBodyFactory.createRequestBody(paramMap);
    }

    public static RequestBody createReportToKafkaRequestBody(String topic, String name, Map<String, Object> dataMap) {
        // One second-resolution timestamp feeds the sign, the envelope's when and the identity
        // createtime, so all three always match.
        long time= DateTimeUtil.getCurrentTimeBySecond();
        Map<String, Object> map = new HashMap<>();
        map.put("topic", topic);
        map.put("time", time);

        // For topic login and time 100, the hashed string is login100 followed by the key. The
        // value sent in the time field is the same one that was signed.
        map.put("sign", EncryptUtil.md5(topic+time+KAFKA_KEY));
        Map<String, Object> data=new HashMap<>();
        data.put("when", time);
        data.put("where", "");
        data.put("what", "sdk");
        // A null or empty dataMap still yields an empty cxt object, so the field is present in
        // every body.
        if(null!=dataMap&&!dataMap.isEmpty()){
            data.put("cxt", dataMap);
        }else{
            data.put("cxt", new HashMap<String, Object>());
        }
        Map<String, Object> whommap = new HashMap<>();
        whommap.put("name", name);
        whommap.put("createtime", time);
        whommap.put("platform", "android");
        whommap.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        whommap.put("appid", IxriZaCore.getGameAppId());
        whommap.put("userid", AccountProvider.getUserId());
        whommap.put("serverid", IxriZaCore.getGameServerId());
        whommap.put("gameuid", IxriZaCore.getGamePlayerId());
        whommap.put("lang", IxriZaCore.getGameLanguageStr());
        data.put("whom",whommap);
        map.put("data", data);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(map));
    }

}
