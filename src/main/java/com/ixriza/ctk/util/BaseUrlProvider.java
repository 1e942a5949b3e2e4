package com.ixriza.ctk.util;

import android.text.TextUtils;

import com.ixriza.ctk.CTKEnvironment;
import com.ixriza.ctk.CTKLibrary;

/**
 * The report host: the one set with CTKLibrary.setApiHostname, else the default host of the
 * environment. Always ends with "/", as Retrofit needs.
 */
public class BaseUrlProvider {

    private BaseUrlProvider() {
    }

    public static String getBaseUrl() {
        String baseUrl = CTKLibrary.getApiHostname();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = CTKEnvironment.getDefaultApiHostname();
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
