/*
 * Sends a JSON log payload to a server by HTTP POST through one shared OkHttp client. getLogPusher
 * creates the instance lazily under the class lock. The constructor sets 60-second timeouts and
 * retry on connection failure, and it logs full bodies only when LogConfig reports a non-release
 * environment. push blocks the calling thread until the response comes back and reports any
 * failure by throwing NetworkException.
 */
package com.ixriza.sdk.component.logger.network;

import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.exception.NetworkException;
import com.ixriza.sdk.component.logger.util.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 日志大管家
 */

public class BasicLogPusher implements LogPusher {

    /**
     * Content type for every request body, declared as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client;
    private static BasicLogPusher INSTANCE;

    /**
     * Synchronized, so concurrent first calls still end up sharing one client and its connection
     * pool.
     */
    public static synchronized BasicLogPusher getLogPusher() {
        if (INSTANCE == null ) {
            INSTANCE = new BasicLogPusher();
        }
        return INSTANCE;
    }

    public BasicLogPusher() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Body-level logging prints headers and payloads, so it is only added outside release
        // builds.
        if (!LogConfig.releaseEnv()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        this.client = builder.build();
    }

    /**
     * Lombok's SneakyThrows rethrows checked exceptions without a throws clause, so
     * NetworkException reaches callers even though push's signature declares none.
     */
    @SneakyThrows
    @Override
    public void push(String url, String logJson, Map<String, String> header) {

        try {
            RequestBody body = RequestBody.create(JSON, logJson);
            Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
            // Entries whose key or value Utils.isTrimEmpty rejects are not sent; a null header map
            // throws here and ends up wrapped by the catch below.
            for(Map.Entry<String, String> item : header.entrySet()) {
                if(!Utils.isTrimEmpty(item.getKey()) && !Utils.isTrimEmpty(item.getValue())){
                    requestBuilder.addHeader(item.getKey(), item.getValue());
                }
            }

            Request request = requestBuilder.build();

            // execute is synchronous, so this must run off the Android main thread, which forbids
            // network calls.
            okhttp3.Response response = this.client.newCall(request).execute();
            // Only the status is needed, so the body is released at once; isSuccessful reads the
            // status code already received.
            response.close();
            if(response.isSuccessful()){
                Utils.logi("push logs to server success!");
            } else {
                throw new NetworkException("server-error");
            }
        } catch(Exception e) {
            // Every failure, including the server-error thrown just above, is wrapped again, so
            // callers get a NetworkException whose cause is the original.
            throw new NetworkException(e);
        }
    }
}
