/*
 * OkHttp interceptor that sends a request up to MAX_ATTEMPTS times, stopping at the first 2xx
 * response. Before the last attempt, it rewrites the URL host to an IP that IpSelector picks from
 * SlbIpCache. It also sets the Host header to the base URL's host, so the server still sees the
 * domain name. An IOException from the final attempt is wrapped in HttpStatusException, which must
 * be unchecked because intercept declares no checked exception; otherwise the last response is
 * returned.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import com.ixriza.ctk.config.SlbIpCache;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.util.BaseUrlProvider;
import com.ixriza.ctk.util.Logger;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FastIpRetryInterceptor implements Interceptor {

    private static final String TAG = "OneMTCTK_";

    private static final int MAX_ATTEMPTS = 3;

    @Override
    public Response intercept(Chain chain) {
        Logger.error(TAG,"当前执行网络访问的线程为：" + Thread.currentThread().getName());

        Request request = chain.request();

        Response response = null;
        int callAttempts = 0;
        IOException error = null;
        do {
            // 前两次正常访问失败，开始堵塞获取IP
            if (callAttempts == MAX_ATTEMPTS - 1) {
                Logger.error(TAG, "前2次域名正常访问失败了，开始堵塞线程 " + Thread.currentThread().getName() + " 最多5秒的时间来获取最快的IP以便再次尝试访问");
                String domain = request.url().host();
                // The lookup uses the current request's host. A null or empty list ends the loop
                // with the outcome of the second attempt.
                ArrayList<AddressModel> addresses = SlbIpCache.getInstance().getAddressesByDomain(domain);
                if (addresses != null && addresses.size() > 0) {
                    HttpUrl oldHttpUrl = request.url();
                    IpSelector ipSelector = new IpSelector();
                    AddressModel fast = ipSelector.selectFastest(addresses);
                    if (fast != null) {
                        String ip = fast.getIp();
                        Logger.error(TAG, "获取到最快的IP为 " + ip + " , 后续最多1次访问将使用这个ip继续请求");
                        HttpUrl newHttpUrl = oldHttpUrl.newBuilder().host(ip).build();

                        // Stays empty if the base URL cannot be parsed. The request then goes to
                        // the IP with no Host override, and the header is derived from the IP.
                        String host = "";

                        try {
                            String baseUrl = BaseUrlProvider.getBaseUrl();
                            host = new URI(baseUrl).getHost();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(host)) {
                            // removeHeader before addHeader leaves exactly one Host value, so the
                            // request reaches the IP while naming the base URL's domain.
                            request = request.newBuilder().removeHeader("Host").addHeader("Host", host).url(newHttpUrl).build();
                        } else {
                            request = request.newBuilder().url(newHttpUrl).build();
                        }

                    } else {
                        Logger.error(TAG,"获取最快IP失败，此次网络请求失败");
                        break;
                    }

                } else {
                    Logger.error(TAG,"获取最快IP失败，此次网络请求失败");
                    break;
                }
            }

            try {
                Logger.error(TAG, "第 " + (callAttempts + 1) + " 次请求，请求的url为：" + request.url().toString());
                // The failed response of the previous attempt is closed first: OkHttp makes no
                // new request while one is still open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                // Reset after every response, so only a failure on the final attempt is thrown; an
                // earlier exception followed by a response is dropped.
                error = null;
            } catch (IOException e) {
                error = e;
            }
        } while (++callAttempts < MAX_ATTEMPTS && (response == null || !response.isSuccessful()));

        if (error != null) {
            Logger.info(TAG, "网络请求结束，并且向外抛出了异常：\n" + error);
            throw new HttpStatusException(error);
        }

        Logger.info(TAG, "网络请求结束");

        return response;
    }
}
