package com.ixriza.sdk.billing.internal.api;

import android.os.SystemClock;

import com.ixriza.sdk.component.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes at most 1 + RETRY_COUNT = 2 attempts. It sleeps RETRY_INTERVAL, 1000 ms, on the calling
 * thread before the retry.
 */
class RetryInterceptor implements Interceptor {

    private static final int RETRY_COUNT = 1;
    private static final int RETRY_INTERVAL = 1000;

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtil.d("BillingApiInterceptor-retry");
        Request request = chain.request();
        IOException ioe = null;
        Response response = null;
        int currentCount = 1;

        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            ioe = e;
        }

        // Retries when there is no response, or when the response is not successful.
        while (currentCount <= RETRY_COUNT && (response == null || !response.isSuccessful())) {
            SystemClock.sleep(RETRY_INTERVAL);
            currentCount++;
            try {
                // OkHttp makes no new request while the previous response is still open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                ioe = null;
            } catch (IOException e) {
                ioe = e;
            }
        }

        // If the last attempt threw, that exception is rethrown and any earlier response is
        // dropped. Otherwise the last response is returned, even when it was not successful.
        if (ioe != null) {
            throw ioe;
        }
        return response;
    }
}
