/*
 * OkHttp interceptor that loops over chain.proceed until it gets a 2xx response or runs out of
 * attempts. On the fourth pass it may swap the request URL's host for an IP that IpSelector picks
 * from SlbIpCache, and that rewritten request is kept for the remaining attempts. If the last
 * attempt made threw, that IOException is rethrown; otherwise the last response is returned,
 * whether or not it succeeded.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.config.SlbIpCache;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes up to maxRetries calls (DEFAULT_MAX_RETRIES, 5, by default), sleeping delaySeconds
 * before each one. The fourth call and any later ones go to the fastest IP for the domain.
 */
public class BackoffRetryInterceptor implements Interceptor {

    private static final String TAG = Logger.PREFIX + BackoffRetryInterceptor.class.getSimpleName();

    private static final int DEFAULT_MAX_RETRIES = 5;
    /**
     * Counts total sends, not extra retries. Because the loop is do-while, a value of 0 or 1 still
     * sends the request once.
     */
    private int maxRetries;
    private static final long DEFAULT_DELAY_SECONDS = 1;
    private long delaySeconds;

    /**
     * Every attempt waits 1 second before it is sent.
     */
    public BackoffRetryInterceptor() {
        maxRetries = DEFAULT_MAX_RETRIES;
        delaySeconds = DEFAULT_DELAY_SECONDS;
    }

    /**
     * Every attempt waits 1 second before it is sent.
     */
    public BackoffRetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
        this.delaySeconds = DEFAULT_DELAY_SECONDS;
    }

    /**
     * @param delaySeconds Seconds to wait before every attempt
     */
    public BackoffRetryInterceptor(int maxRetries, long delaySeconds) {
        this.maxRetries = maxRetries;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.info(TAG,"当前执行网络访问的线程为：" + Thread.currentThread().getName());

        Request request = chain.request();

        Response response = null;
        int callAttempts = 0;
        IOException error = null;
        do {
            try {
                Logger.info(TAG, "下次请求前等待 " + delaySeconds + " 秒");
                // The wait also comes before the first attempt, so every request through here is
                // delayed. With the defaults, a request that fails five times spends five seconds
                // asleep on top of its network time.
                Thread.sleep(delaySeconds * 1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the interruption as an IOException, the
                // only checked exception intercept may throw.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            // Index 3 means three sends have failed. The host swap runs at most once, and it is
            // never reached when maxRetries is 3 or less.
            if (callAttempts == 3) {
                Logger.info(TAG, "前三次正常访问失败了，开始堵塞线程 " + Thread.currentThread().getName() + " 最多5秒的时间来获取最快的IP以便再次尝试访问");
                String domain = request.url().host();
                ArrayList<AddressModel> addresses = SlbIpCache.getInstance().getAddressesByDomain(domain);
                if (addresses != null && addresses.size() > 0) {
                    HttpUrl oldHttpUrl = request.url();
                    IpSelector ipSelector = new IpSelector();
                    AddressModel fast = ipSelector.selectFastest(addresses);
                    if (fast != null) {
                        String ip = fast.getIp();
                        Logger.info(TAG, "获取到最快的IP为 " + ip + " , 后续最多3次访问将使用这个ip继续请求");
                        HttpUrl newHttpUrl = oldHttpUrl.newBuilder().host(ip).build();
                        request = request.newBuilder().url(newHttpUrl).build();
                    } else {
                        Logger.error(TAG,"获取最快IP失败，此次网络请求失败");
                        // Leaving here skips the fourth send, so the method reports the outcome of
                        // the third: either its exception or its unsuccessful response.
                        break;
                    }

                } else {
                    Logger.error(TAG,"获取最快IP失败，此次网络请求失败");
                    break;
                }
            }

            try {
                Logger.info(TAG, "第 " + (callAttempts + 1) + " 次请求，请求的url为：" + request.url().toString());
                // The previous unsuccessful response is closed before proceeding again, because
                // OkHttp refuses a new call through the chain while an earlier response is still
                // open.
                if (response != null) {
                    response.close();
                    response = null;
                }
                response = chain.proceed(request);
                // Clearing the error after a response means an IOException is thrown only if it
                // came from the last send made.
                error = null;
            } catch (IOException e) {
                error = e;
            }
        } while (++callAttempts < maxRetries && (response == null || !response.isSuccessful()));

        if (error != null) {
            Logger.info(TAG, "网络请求结束，并且向外抛出了异常：\n" + error);
            throw error;
        }

        Logger.info(TAG, "网络请求结束");

        return response;
    }

}
