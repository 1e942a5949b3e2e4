/*
 * Builds OkHttp JSON bodies for billing calls and for event-log reports. createEncodedBody encodes
 * params into a "reqdata" string and wraps it in an envelope with SDK version, app id, a timestamp
 * in seconds and an MD5 sign. It then AES-encrypts the whole envelope, so the body is ciphertext
 * sent under a JSON media type. createKafkaLogBody sends readable JSON with topic, time and sign
 * at the top, plus a "data" object describing the event and current player; only the ext context
 * is encrypted there.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUtil;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyFactory {

  /**
   * Holds the decrypted signing key for log bodies. It is loaded from the "kafka_key" string
   * resource on first use, then shared by all later calls without synchronization.
   */
  private static String kafkaKey;

  static RequestBody createEncodedBody(Map<String, Object> params) {
    String reqData;
    // Null params are encoded as an empty map, so reqdata is always present.
    if (params == null) {
      reqData = SdkHttpUtil.encode(new HashMap<String, Object>());
    } else {
      reqData = SdkHttpUtil.encode(params);
    }
    return createSignedBody(reqData);
  }

  private static RequestBody createSignedBody(String reqData) {
    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("clientversion", IxriZaCore.getSdkVersion());
    requestParams.put("appid", IxriZaCore.getGameAppId());
    requestParams.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
    requestParams.put("reqdata", reqData);
    requestParams.put("securemode", "MD5");
    // The sign is computed from the map as it stands, holding only the five fields above, before
    // "sign" itself is added.
    requestParams.put("sign", SdkHttpUtil.sign(requestParams));

    // This log line prints the envelope before it is encrypted.
    LogUtil.d("before:" + SdkHttpUtil.mapToJsonStr(requestParams));

    String json = SdkHttpUtil.mapToJsonStr(requestParams);
    String content = CryptUtil.aesEncrypt(json);
    MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
    return RequestBody.create(mediaType, content);
  }

  public static RequestBody createKafkaLogBody(String key, String name, Map<String, Object> ext,
      PayInfo payInfo) {
    // The resource is looked up by name at runtime, which needs the Application set in the core.
    // getIdentifier returns 0 for a missing name, and getString(0) throws
    // Resources.NotFoundException.
    if (TextUtils.isEmpty(kafkaKey)) {
      String kafka_key = IxriZaCore.getApplication().getString(IxriZaCore.getApplication()
          .getResources()
          .getIdentifier("kafka_key", "string", IxriZaCore.getApplication().getPackageName()));
      kafkaKey = DecryptUtil.decrypt(kafka_key);
    }

    long timestamp = DateTimeUtil.getCurrentTimeBySecond();

    Map<String, Object> params = new HashMap<>();
    params.put("topic", key);
    params.put("time", timestamp);
    // The signed string is topic, then seconds, then key. For example, topic "unconsumedorder" at
    // time 1234 gives md5("unconsumedorder1234" + kafkaKey).
    String sign = EncryptUtil.md5(key + timestamp + kafkaKey);
    params.put("sign", sign);

    Map<String, Object> dataMap = new HashMap<>();
    dataMap.put("when", timestamp);
    dataMap.put("where", "");
    dataMap.put("what", "sdk");
    // A null or empty ext sends an empty JSON object. Otherwise cxt is an encrypted string, so the
    // JSON type of cxt differs between the two cases.
    if (ext == null || ext.isEmpty()) {
      dataMap.put("cxt", new HashMap<>());
    } else {
      dataMap.put("cxt", CryptUtil.aesEncrypt(SdkHttpUtil.mapToJsonStr(ext)));
    }

    Map<String, Object> whomMap = new HashMap<>();
    whomMap.put("name", name);
    whomMap.put("createtime", timestamp);
    whomMap.put("platform", "android");
    whomMap.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext())
        .getDeviceId());
    whomMap.put("appid", IxriZaCore.getGameAppId());
    whomMap.put("userid", AccountProvider.getUserId());
    whomMap.put("serverid", IxriZaCore.getGameServerId());
    whomMap.put("gameuid", IxriZaCore.getGamePlayerId());
    whomMap.put("lang", IxriZaCore.getGameLanguageStr());
    whomMap.put("sdkVersion", IxriZaCore.getSdkVersion());
    whomMap.put("gameVersion", IxriZaCore.getGameVersion());
    whomMap.put("bundleid", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
    whomMap.put("channel", IxriZaCore.getGameChannel());

    // Without a payInfo, the zoneid and roleid keys are still sent, with empty strings.
    if (payInfo != null) {
      whomMap.put("zoneid", payInfo.getZoneId());
      whomMap.put("roleid", payInfo.getRoleId());
    } else {
      whomMap.put("zoneid", "");
      whomMap.put("roleid", "");
    }

    dataMap.put("whom", whomMap);
    params.put("data", dataMap);

    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(params));
  }
}
