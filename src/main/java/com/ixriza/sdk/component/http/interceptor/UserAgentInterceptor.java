package com.ixriza.sdk.component.http.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ixriza.sdk.component.http.IxriZaHttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用户代理的拦截器
 */
public class UserAgentInterceptor implements Interceptor {

    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    /**
     * Static cache, filled on the first intercept call.
     */
    private static String USER_AGENT_VALUE;

    private static String getUserAgent() {
        String userAgent;
        // WebSettings.getDefaultUserAgent needs API 17; below that, or if it throws, the
        // http.agent system property is used.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(IxriZaHttp.getContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 取出原先的request
        Request originalRequest = chain.request();
        // An empty check rather than a null check also recomputes if an empty value was cached.
        if (TextUtils.isEmpty(USER_AGENT_VALUE)) {
            USER_AGENT_VALUE = getUserAgent();
        }
        Response response = chain.proceed(
            originalRequest
                .newBuilder()
                // 重新设置用户代理
                .removeHeader(USER_AGENT_HEADER_NAME)
                .addHeader(USER_AGENT_HEADER_NAME, USER_AGENT_VALUE)
                .build()
        );
        return response;
    }
}
