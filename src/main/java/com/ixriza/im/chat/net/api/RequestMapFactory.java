/*
 * Builds the JSON string that every IM API request posts. The caller's parameters are serialized
 * to JSON, URL-encoded and placed as reqdata inside an envelope. The envelope also holds fixed
 * fields, session and device fields from extraParameters, a timestamp and a nonce. The whole
 * envelope is signed with SdkHttpUtil.sign, and the sign field is added only after signing.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class RequestMapFactory {
    //配置参数
    public static Map<String, Object> extraParameters(Context context) {

        // Every value is read from the IMParameter singleton at call time, so it must be
        // configured before any request is built. These calls use getSdId and getDeviceId, while
        // genMap reads sdid with getSdIdSync.
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("sessionid", IMParameter.getInstance().getSessionId());
        extraParams.put("gameuid", IMParameter.getInstance().getGameUid());
        extraParams.put("serverid", IMParameter.getInstance().getServerid());
        extraParams.put("clientversion", IMParameter.IM_VERSION);
        extraParams.put("originalid", IxriZaIdentifier.getInstance(context).getSdId());
        extraParams.put("deviceid", IxriZaIdentifier.getInstance(context).getDeviceId());
        extraParams.put("gameversion", IMParameter.getInstance().getGameVersion());

        return extraParams;
    }

    //请求入参处理
    public static String genMap(Context context, Map<String, Object> para) {

        // The caller's map is copied into a new map, so the caller's map itself is never changed.
        // A null or empty map still produces reqdata, as an encoded "{}".
        Map<String, Object> reqParams = new HashMap<>();

        try {
            if (para != null && !para.isEmpty()) {
                reqParams.putAll(para);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String reqData = SdkHttpUtil.encode(reqParams);
        Map<String, Object> extraParams = extraParameters(context);

        //参与sign加密字段
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("platform", "android");
        bodyMap.put("version","1.6");
        bodyMap.put("appid",IMParameter.getInstance().getAppId());
        // The timestamp comes from ServerTimeManager, not directly from the device clock.
        bodyMap.put("timestamp",String.valueOf(ServerTimeManager.getInstance().getTimeStamp()));
        // The nonce ranges from 0 to 998998 inclusive. A new Random is created on every call.
        int rand =  new Random().nextInt(999999);
        String message = "rand="+rand;
        bodyMap.put("nonce",String.valueOf(rand));
        bodyMap.put("packagename",AppUtil.getPackageName(context));
        bodyMap.put("lang",getLang());
        bodyMap.put("sdid", IxriZaIdentifier.getInstance(context).getSdIdSync());
        // None of these keys clash with the fixed fields above, so putAll adds fields and
        // overwrites none of them.
        if (extraParams != null && !extraParams.isEmpty()) {
            bodyMap.putAll(extraParams);
        }
        // reqdata and securemode are added before signing, so the signature covers them too.
        bodyMap.put("reqdata",reqData);
        bodyMap.put("securemode", "MD5");

        String sign = "";
        try {
            // If signing throws, sign stays "" and the request is still built and returned.
            sign = SdkHttpUtil.sign(bodyMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //不参与sign加密字段
        bodyMap.put("sign",sign);
        String realRequest = SdkHttpUtil.mapToJsonStr(bodyMap);

        return realRequest;
    }

    /**
     * On API 24 and later, the first locale of the system configuration is used. If reading it
     * throws, the default display locale is used instead. Only the language code is returned, so
     * en_US gives "en", and a null locale gives "".
     */
    public static String getDeviceLanguage() {
        Locale locale = null;

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= 24) {
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                locale = Locale.getDefault();
            }
        }

        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * A language set in IMParameter takes precedence. The device language is used only when that
     * value is null or empty.
     */
    public static String getLang() {
        String lang = IMParameter.getInstance().getLanguage();
        if(TextUtils.isEmpty(lang)) {
            return getDeviceLanguage();
        }else{
            return lang;
        }


    }
}
