/*
 * Adds a User-Agent header to every outgoing OkHttp request, replacing any header the caller set.
 * The value is built once, from the WebView default user agent or from the http.agent system
 * property as a fallback. Any character outside printable ASCII is escaped, and the result is kept
 * in a static field shared by all instances.
 */
package com.ixriza.ctk.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ixriza.ctk.CTKLibrary;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor2 implements Interceptor {

    private static final String USER_AGENT = "User-Agent";
    /**
     * Built lazily on the first intercept call and shared by every interceptor instance; an empty
     * result is rebuilt on each request because isEmpty stays true.
     */
    private static String cachedUserAgent;

    private static String buildUserAgent() {
        String userAgent;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(CTKLibrary.getInstance().getApplication());
            } catch (Throwable throwable) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        // 非可打印 ASCII 字符转义为 \\uXXXX，避免请求头非法
        StringBuilder stringBuilder = new StringBuilder();
        int n = userAgent.length();
        for (int i = 0; i < n; i++) {
            char c = userAgent.charAt(i);
            if (c > '\u001f' && c < '\u007f') {
                stringBuilder.append(c);
            } else {
                stringBuilder.append(String.format("\\u%04x", (int) c));
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (TextUtils.isEmpty(cachedUserAgent)) {
            cachedUserAgent = buildUserAgent();
        }
        Request.Builder requestBuilder = request.newBuilder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT, cachedUserAgent);
        request = requestBuilder.build();
        return chain.proceed(request);
    }
}
