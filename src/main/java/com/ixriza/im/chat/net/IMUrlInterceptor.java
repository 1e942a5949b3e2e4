/*
 * Rewrites the scheme and host of each outgoing OkHttp request to the review server while
 * IxriZaCore.isGameReviewing() returns true; the flag is checked on every request, so switching it
 * takes effect on the next call.
 */
package com.ixriza.im.chat.net;

import com.ixriza.im.chat.Config;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * While IxriZaCore reports the game as under review, each request is rebuilt to target the review
 * host. Otherwise it passes through unchanged.
 */
public class IMUrlInterceptor implements Interceptor {

    private static final String REVIEW_URL = Config.APP_SERVER_REVIEW_HOST;
    private HttpUrl reviewUrl = HttpUrl.get(REVIEW_URL);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        IMLogUtil.xlogD("BillingUrlInterceptor:" + request.url().toString());

        if (IxriZaCore.isGameReviewing()) {
            // Only scheme and host are replaced, so the path and query of the original request
            // carry over to the review server.
            HttpUrl newUrl = request.url().newBuilder()
                    .scheme(reviewUrl.scheme())
                    .host(reviewUrl.host())
                    .build();
            IMLogUtil.xlogD("BillingUrlInterceptor: set review url:" + newUrl.toString());
            request = request.newBuilder().url(newUrl).build();
        }

        return chain.proceed(request);
    }
}
