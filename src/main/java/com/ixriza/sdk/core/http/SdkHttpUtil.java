/*
 * Serializes parameter maps to JSON with Gson (HTML escaping off) and URL-encodes them. Computes
 * an MD5 signature over the key-sorted JSON with the game app key appended. Reads one string field
 * back out of an OkHttp request's JSON body. Failures are logged, or for the body reader silently
 * ignored, and come back as an empty string instead of being thrown.
 */
package com.ixriza.sdk.core.http;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpUtil {

    /**
     * Returns null for null or empty input, and Gson turns a null map into the text "null". Keys
     * must be Strings, since the comparator casts them.
     */
    private static Map<String, Object> toSortedMap(Map<String, Object> map) {
        if (null == map || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortedMap = new TreeMap<>(new StringKeyComparator());
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Serializes the map in its own iteration order; no sorting happens here.
     */
    public static String encode(Map<String, Object> sortedMap) {
        try {
            return URLEncoder.encode(mapToJsonStr(sortedMap), "UTF-8");
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return "";
    }

    public static String sign(Map<String, Object> param) {
        try {

            // Example: {b=1, a="x"} is sorted to {"a":"x","b":1}, then the app key is appended
            // with no separator before hashing.
            return EncryptUtil.md5(mapToJsonStr(toSortedMap(param)) + IxriZaCore.getGameAppKey());
        } catch (Exception e) {

            // The nested try keeps a failure in logging, such as a null param in toString, from
            // escaping; the caller still gets an empty string.
            try {
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("where", "SdkHttpUtil|sign");
                errorParams.put("what", param.toString());
                errorParams.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, errorParams);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        } return "";
    }

    /**
     * Uses URLEncoder form encoding, so a space becomes '+'. A null argument lands in the catch
     * and returns an empty string.
     */
    public static String encode(String parameterString) {
        try {
            return URLEncoder.encode(parameterString, "UTF-8");
        } catch (Exception e) {
            try {
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("where", "SdkHttpUtil|encode|parameterString");
                errorParams.put("what", parameterString);
                IxriZaLogger.logError(e, errorParams);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds a new Gson on each call. Turning HTML escaping off keeps characters such as '<', '='
     * and '&' literal, and the signature is computed over this exact text.
     */
    public static String mapToJsonStr(Map<String, Object> map) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(map);
    }

    /**
     * Raw Comparator: a non-String key throws ClassCastException, and a null key throws a
     * NullPointerException.
     */
    private static class StringKeyComparator implements Comparator{
        @Override
        public int compare(Object o, Object t1) {
            return compareStrings((String) o, (String) t1);
        }

        public int compareStrings(String one, String two) {
            return one.compareTo(two);
        }
    }

    /**
     * Copies the body into an okio Buffer and decodes it with the charset from the content type,
     * defaulting to UTF-8. It then parses the text as a JSON object and reads the key. A null
     * request or body, a write error, an empty body, non-object JSON or a missing key all yield an
     * empty string.
     */
    public static String getRequestParamByJson(Request request, String key) {
        if (request == null){
            return "";
        } else {
            try {
                RequestBody requestBody = request.body();
                if (requestBody == null){
                    return "";
                }
                Buffer buffer = new Buffer();

                try {
                    requestBody.writeTo(buffer);
                } catch (IOException e) {
                    LogUtil.d("request_error",e.getMessage());
                    return "";
                }

                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }

                String bodyString = buffer.readString(charset);
                if (StringUtil.isEmpty(bodyString)) {
                    return "";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(bodyString);
                        String reqData = jsonObject.getString(key);
                        return reqData;
                    } catch (JSONException e) {
                        return "";
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }
    }

}
