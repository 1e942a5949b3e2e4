/*
 * Acts as an OkHttp interceptor that retries unsuccessful calls. For Retrofit methods tagged with
 * UrlHostTagName, whose host has both a base and a retry URL in SdkHttpUrlManager, it gives one
 * extra attempt and switches to the retry base from the second attempt on. The retry count and
 * delay come from GlobalHttpConfig.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class SdkUrlInterceptor implements Interceptor {

    /**
     * Runtime retention is needed because intercept reads the annotation by reflection from the
     * Retrofit Invocation's method.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    public @interface UrlHostTagName {
        String hostTagName();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        //1、Host标签配置处理
        Invocation invocation = originalRequest.tag(Invocation.class);
        // Only Retrofit requests carry an Invocation tag; other requests end up with an empty tag
        // name and no URL switching.
        UrlHostTagName urlTagAnnotation = invocation == null ? null : invocation.method().getAnnotation(UrlHostTagName.class);
        String hostTagName = urlTagAnnotation != null ? urlTagAnnotation.hostTagName() : null;
        hostTagName = hostTagName == null ? "" : hostTagName;

        String baseHostValue = SdkHttpUrlManager.getBaseUrl(hostTagName);
        String retryBaseHostValue = SdkHttpUrlManager.getRetryBaseUrl(hostTagName);
        // The retry URL is non-empty only after init ran in its final branch with a retryUrl, so
        // in other setups a tag alone is not enough.
        boolean isValidHostTagName = !TextUtils.isEmpty(hostTagName) && !TextUtils.isEmpty(baseHostValue) && !TextUtils.isEmpty(retryBaseHostValue);

        //2、指定重试规则
        int maxRetryCount = GlobalHttpConfig.getInstance().getRetryCount();
        // Example: with a retry count of 2, an untagged request makes at most 2 calls, and a valid
        // tag raises that to 3.
        if (isValidHostTagName) {
            //指定Host标志名的必须操作重试
            maxRetryCount++;
        }
        long delayMillis = GlobalHttpConfig.getInstance().getRetryDelay();

        //3、首次请求及重试
        Response response = null;
        IOException exception = null;
        try {
            response = chain.proceed(originalRequest);
        } catch (IOException e) {
            exception = e;
        }

        int retriedCount = 1;
        // Stops at the first 2xx response. A response with any other status, or an IOException
        // that leaves response null, leads to another attempt while attempts remain.
        while (retriedCount < maxRetryCount && (response == null || !response.isSuccessful())) {
            // Sleeps on the calling OkHttp thread, blocking it for the delay before each retry.
            SystemClock.sleep(delayMillis);
            retriedCount++;

            // The URL changes only on the second attempt, and later attempts reuse the changed
            // request. String.replace swaps every occurrence of the base text in the full URL.
            if (isValidHostTagName && retriedCount == 2) {
                //重试URL改变
                String originalUrl = originalRequest.url().toString();
                HttpUrl newPrimaryUrl = HttpUrl.parse(originalUrl.replace(baseHostValue, retryBaseHostValue));
                if (newPrimaryUrl != null) {
                    originalRequest = originalRequest.newBuilder().url(newPrimaryUrl).build();
                } else {
                    // Skips the call but keeps the incremented count, so that attempt is used up
                    // without a request.
                    continue;
                }
            }

            try {
                // OkHttp makes no new request while the previous response is still open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(originalRequest);
                // Clearing the exception means only the last attempt's outcome decides between
                // throwing and returning.
                exception = null;
            } catch (IOException e) {
                exception = e;
            }
        }

        // Rethrows only when the final attempt failed with an IOException.
        if (exception != null) {
            throw exception;
        }

        // May be a non-2xx response once the attempts run out; the caller must check it.
        return response;
    }
}
