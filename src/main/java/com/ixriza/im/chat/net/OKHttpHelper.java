/*
 * Sends a JSON body as an asynchronous POST through one shared OkHttpClient and parses the reply
 * into HttpResult with Gson. The outcome goes to exactly one callback method: onFailure for
 * network errors and non-2xx status codes, onSuccess when HttpResult reports success, and
 * onServerFailure for a server-reported failure or an unreadable body. These callbacks run on
 * OkHttp's background thread.
 */
package com.ixriza.im.chat.net;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okHttp封装类
 */

public class OKHttpHelper {

    /**
     * One client shared by all posts, so connections are pooled. Because IMUrlInterceptor is
     * installed here, every request can be redirected to the review host.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new IMUrlInterceptor())
            .build();

    private static Gson gson = new Gson();


    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * callback may be null; the request is still sent, and its response is closed and ignored.
     */
    public static <T extends Object> void post(final String url, final String json, final Callback<HttpResult> callback) {
        RequestBody body = RequestBody.create(JSON, json);

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures, such as a timeout after 30 seconds, are reported with
                // code "-1" and the exception message.
                if (callback != null)
                    callback.onFailure("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (null == callback) {
                    // Closing releases the connection back to the pool even though the body is
                    // never read.
                    response.close();
                    return;
                }

                int code = response.code();
                // For a non-2xx reply, for example a 500, "500" and the HTTP reason phrase go to
                // onFailure, not onServerFailure.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(String.valueOf(code), response.message());
                    return;
                }

                HttpResult successResult = null;
                try {
                    // string() reads the whole body into memory and closes it, so the success path
                    // needs no explicit close.
                    String responseStr = response.body().string();

                    HttpResult httpResult = gson.fromJson(responseStr, HttpResult.class);

                    if (httpResult != null) {

                        if (httpResult.isSuccess()) {
                            successResult = httpResult;
                            callback.onSuccess(httpResult);

                        } else {
                            callback.onServerFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                        }

                    } else {
                        // Gson returns null for an empty body, which is reported as "-3" like a
                        // parse error.
                        callback.onServerFailure("-3", "server back string to httpResult error");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // successResult is set just before onSuccess runs, so an exception thrown
                    // inside the caller's onSuccess is not reported again as a failure. Only read
                    // or parse errors, such as malformed JSON, reach onServerFailure with "-3".
                    if (successResult == null) {
                        callback.onServerFailure("-3", "server back string to httpResult error");
                    }
                }

            }
        });
    }
}
