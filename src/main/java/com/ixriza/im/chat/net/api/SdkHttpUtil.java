/*
 * Helpers for the request envelope. sign sorts the keys with a TreeMap, serializes them to JSON
 * and takes the MD5 of that JSON plus the app key. mapToJsonStr is the single serializer used for
 * both the signed text and the sent text. The encode overloads URL-encode a string or a map.
 * createBody wraps a genMap envelope as a JSON RequestBody.
 */
package com.ixriza.im.chat.net.api;

import com.google.gson.GsonBuilder;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkHttpUtil {
    private final static String TAG = "SdkHttpUtil";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The params go through the full genMap envelope with the application context, not a caller's
     * context.
     */
    public static RequestBody createBody(Map<String, Object> params) {
        String s = RequestMapFactory.genMap(IxriZaCore.getApplicationContext(),params);
        RequestBody body = RequestBody.create(JSON, s);
        return body;
    }

    /**
     * Plain String.compareTo order, which is also TreeMap's natural order. A null key would throw.
     */
    private static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Returns null for a null or empty map. Gson then serializes that null as the text "null".
     */
    private static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, Object> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * Sorting makes the signed text independent of HashMap iteration order. For example,
     * {"b":"2","a":"1"} is signed as md5 of {"a":"1","b":"2"} followed by the app key.
     */
    public static String sign(Map<String,Object> map){

        Map<String, Object> sortMap = sortMapByKey(map);
        String s = mapToJsonStr(sortMap);
        return EncryptUtil.md5(s + IMParameter.getInstance().getAppKey());
    }

    public static String mapToJsonStr(Map<String,Object> map){
        String jsonStr = new GsonBuilder()
                .disableHtmlEscaping()
                .create()
                .toJson(map);
            return jsonStr;
    }

    /**
     * Returns "" if encoding throws. URLEncoder turns a space into '+'.
     */
    public static String encode(String src){
        String result ="";
        try{
            result = URLEncoder.encode(src, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String encode(Map<String,Object> params){
        String result ="";
        try{

            // The map is serialized to JSON first, so {"a":"b c"} becomes
            // %7B%22a%22%3A%22b+c%22%7D.
            result = URLEncoder.encode(mapToJsonStr(params), "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
