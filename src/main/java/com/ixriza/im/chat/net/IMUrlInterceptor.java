package com.ixriza.im.chat.net;

import com.ixriza.im.chat.Config;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.o;
import okhttp3.t;
import okhttp3.u;

/**
 * While IxriZaCore reports the game as under review, each request is rebuilt to target the review
 * host. Otherwise it passes through unchanged.
 */
public class IMUrlInterceptor implements Interceptor {

    private static final String REVIEW_URL = Config.APP_SERVER_REVIEW_HOST;
    /**
     * Parsed once per interceptor from the configured review host, not once per request.
     */
    private o reviewUrl = o.f(REVIEW_URL);

    @Override
    public u intercept(Chain chain) throws IOException {
        t request = chain.request();

        IMLogUtil.xlogD("BillingUrlInterceptor:" + request.h().toString());

        if (IxriZaCore.isGameReviewing()) {
            // The new URL starts from the original request URL and takes two parts from reviewUrl.
            o newUrl = request.h().j()
                    .p(reviewUrl.s())
                    .k(reviewUrl.h())
                    .a();
            IMLogUtil.xlogD("BillingUrlInterceptor: set review url:" + newUrl.toString());
            request = request.f().a(newUrl).a();
        }

        return chain.proceed(request);
    }
}
