package com.ixriza.sdk.social.util;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Addresses of the social pages: the page's address from the server config with its H5 version
 * (which the preload matches), then the game's app id and language and the page's own fields.
 */
public class H5UrlBuilder {

    /**
     * The address with "version=" added, or "" when the server config names no address.
     */
    public static String withVersion(String address, String version) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        if (TextUtils.isEmpty(version)) {
            return address;
        }
        return Uri.parse(address).buildUpon().appendQueryParameter("version", version).build().toString();
    }

    /**
     * The page to open: the address plus appId, lang and the given key/value pairs (null values
     * are left out).
     */
    public static String page(String address, String... keyValues) {
        Uri.Builder builder = Uri.parse(address).buildUpon()
                .appendQueryParameter("appId", IxriZaCore.getGameAppId())
                .appendQueryParameter("lang", IxriZaCore.getGameLanguageStr());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
            }
        }
        return builder.build().toString();
    }
}
