/*
 * Wraps a payload map into a signed JSON request body. Common fields (app id, package name, the
 * sdid when it can be read, sign type and timestamp) are joined by the payload serialized under
 * "params". These keys are sorted and joined into a key=value string, signed with HMAC-SHA256
 * using the app key, and the upper-case signature is added as "sign" before the map is serialized.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.util.SignUtils;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBuilder {

    /**
     * A null or empty bodyMap leaves out "params", and the request then carries only the common
     * signed fields.
     */
    public static RequestBody buildRequestBody(Map<String,Object> bodyMap, Gson gson) {
        Map<String, Object> sortedMap = new HashMap<>();

        sortedMap.put("app_id", CTKLibrary.getInstance().getAppId());
        sortedMap.put("bundleid",CTKLibrary.getInstance().getPackageName());
        try{
            IxriZaIdentifier oneIdentifier = IxriZaIdentifier.getInstance(CTKLibrary.getInstance().getApplication());
            String sdid= oneIdentifier.getSdIdSync();
            // An empty sdid is sent as an empty string; any other value is upper-cased.
            sortedMap.put("sdid", TextUtils.isEmpty(sdid)?"":sdid.toUpperCase());
        } catch (Throwable e) {
            // sdid is left out when the identifier cannot be read
        }
        sortedMap.put("sign_type", "HMAC-SHA256");
        sortedMap.put("ts", System.currentTimeMillis());

        if (bodyMap != null && bodyMap.size() > 0) {
            // Without a Gson from the caller, one with a "yyyy-MM-dd HH:mm:ss" date format is
            // created for the payload.
            if (gson == null) {
                gson= new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            }
            // The payload goes in as a JSON string, so it is signed and sent as one text value and
            // not as a nested object.
            sortedMap.put("params", gson.toJson(bodyMap));
        }
        // Keys are sorted with String.compareTo, giving app_id, bundleid, params, sdid, sign_type,
        // ts, so the string to sign has a fixed order.
        Map<String, Object> keySortedMap = sortByKey(sortedMap);

        String str2sign = sortedMap2String(keySortedMap);
        // The app key is both appended to the string to sign and used as the HMAC key.
        String sign = CTKLibrary.getInstance().getAppKey();
        String hmacStr = str2sign + sign;
        String hmacSha256 = SignUtils.hmacSha256(hmacStr, sign);

        // "sign" is put in only after signing, so the signature never covers itself; it goes into
        // the unsorted HashMap that is serialized.
        sortedMap.put("sign", hmacSha256.toUpperCase());
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), toJson(sortedMap));
    }

    private static String toJson(Map<String, Object> map) {
        // HTML escaping is off, so characters such as '=' and '&' inside values stay as they are
        // in the body.
        return (new GsonBuilder()).disableHtmlEscaping().create().toJson(map);
    }

    /**
     * Returns null on empty input; buildRequestBody always fills the map before calling, so it
     * never gets null back.
     */
    private static Map<String, Object> sortByKey(Map<String, Object> unsorted) {
        if (unsorted == null || unsorted.isEmpty()) {
            return null;
        }
        TreeMap<String, Object> sorted = new TreeMap<String, Object>(new KeyComparator());
        sorted.putAll(unsorted);
        return sorted;
    }

    private static class KeyComparator implements Comparator<String> {

        @Override
        public int compare(String s, String s1) {
            return compareKeys(s, s1);
        }

        public int compareKeys(String key1, String key2) {
            int comparison = key1.compareTo(key2);
            return comparison;
        }
    }

    // Joins the entries as key=value pairs separated by '&'
    private static String sortedMap2String(Map<String, Object> sortedMap) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = sortedMap.size();
        Set<Map.Entry<String, Object>> entries = sortedMap.entrySet();
        // The size counter stops a trailing '&': entries app_id=7 and ts=5 become "app_id=7&ts=5".
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            stringBuilder.append(key+"="+value);
            if(size!=1) {

                stringBuilder.append("&");
            }
            size--;
        }
        return stringBuilder.toString();
    }
}
