/*
 * OkHttp interceptor that samples request outcomes and sends them to the SDK logger as apiLog
 * entries. On each call it lazily copies the sampling rate and a host-to-path watch list from the
 * server config, then times the call. When the rate is positive, it hands a snapshot of the
 * request and its response or IOException to a single-thread executor. The snapshot buffers the
 * whole response body on the calling thread, so the report can read it later without consuming the
 * body the caller receives. The background task filters by host and path, keeps one in every rate
 * + 1 matching calls, and builds the log map from timing, sizes, status and the parsed server
 * result.
 */
package com.ixriza.sdk.core.http;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class NetworkAnalysisInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Counts only calls that match the watch list; it is shared by every task.
     */
    private AtomicLong count = new AtomicLong(0);
    /**
     * -1 means not yet loaded; the field is volatile because intercept runs on many OkHttp
     * threads.
     */
    private volatile int apiLogRate = -1;
    /**
     * Equal to rate + 1, the sampling period; tasks read it only after apiLogRate has been set
     * positive.
     */
    private int mod;
    /**
     * A single worker, so reports are built one at a time in submission order.
     */
    private Executor executor = ThreadPool.newSingleThreadExecutor("NetworkAnalysisInterceptor");
    private Map<String, List<String>> apiLogList;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Reloads on every call until a server config exists and supplies a list; while none
        // exists, the rate stays -1 and no tasks are created.
        if (apiLogRate == -1 || apiLogList == null) {
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            if (serverConfig != null) {
                int rate = serverConfig.getApiLogRate();
                mod = rate + 1;
                apiLogList = serverConfig.getApiLogList();
                // Written last so that a thread seeing the new volatile rate also sees mod and
                // apiLogList already set.
                apiLogRate = rate;
            }
        }

        long beginTime = SystemClock.elapsedRealtime();
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
            // A rate of 0 or below disables reporting entirely.
            if (apiLogRate > 0) {
                //异步请求
                executor.execute(new ApiLogTask(beginTime, response, null, request));
            }
        } catch (IOException e) {
            if (apiLogRate > 0) {
                // Failed calls are reported too, and the IOException is then rethrown unchanged to
                // the caller.
                executor.execute(new ApiLogTask(beginTime, null, e, request));
            }
            throw e;
        }
        return response;
    }

    /**
     * Constructed on the request thread, so the end time and the buffered body are captured before
     * intercept returns; run then builds and logs the report on the executor.
     */
    private class ApiLogTask implements Runnable {

        private long startTime;
        private long endTime;
        private Response response;
        private IOException exception;
        private Request request;
        private long responseLength;
        private Buffer responseBuffer;
        /**
         * Stays 400 when there is no response, so calls that ended in an exception report status
         * 400.
         */
        private int statusCode = 400;

        ApiLogTask(long startTime, Response response, IOException exception, Request request) {
            this.endTime = SystemClock.elapsedRealtime();
            this.startTime = startTime;
            this.exception = exception;
            this.request = request;
            this.response = response;
            if (response != null) {
                statusCode = response.code();
                if (response.body() != null) {
                    responseLength = response.body().contentLength();
                    BufferedSource source = response.body().source();
                    try {
                        // Pulls the full body into the source's buffer. The clone gives the task
                        // its own copy, while the caller can still read the body from the
                        // unconsumed source buffer.
                        source.request(Long.MAX_VALUE);
                        responseBuffer = source.buffer().clone();
                        // contentLength is -1 when the length is unknown, for example with chunked
                        // bodies, so the buffered byte count is used instead.
                        if (responseLength < 0) {
                            responseLength = responseBuffer.size();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * A call is reported only if its host equals the host of the monitor URL for some
         * watch-list key, and its encoded path contains one of that key's entries or the entry is
         * "all". Example: the entry /v1/login matches the path /api/v1/login/check.
         */
        private void report() {
            String host = request.url().host();
            String encodedPath = request.url().encodedPath();
            LogUtil.d("NetworkAnalysisInterceptor", "host:" + host);
            LogUtil.d("NetworkAnalysisInterceptor", "encodedPath:" + encodedPath);

            String apiUrl = request.url().toString();

            boolean contains = false;
            // A local copy, so the whole loop sees one list even if intercept replaces the field.
            Map<String, List<String>> logList = apiLogList;
            if (logList == null) {
                return;
            }
            for (Map.Entry<String, List<String>> entry : logList.entrySet()) {
                String key = entry.getKey();
                String url = SdkHttpUrlManager.getMonitorUrl(key);
                Uri uri = null;
                try {
                    uri = Uri.parse(url);
                    LogUtil.d("NetworkAnalysisInterceptor", "uri.getHost():" + uri.getHost());
                } catch (Exception ignored) {}
                if (uri != null && uri.getHost() != null && uri.getHost().equals(host)) {
                    List<String> value = entry.getValue();
                    if (value != null) {
                        for (String apiPath : value) {
                            if ("all".equals(apiPath) || encodedPath.contains(apiPath)) {
                                contains = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!contains) {
                return;
            }
            // With rate 4, mod is 5, so matching calls numbered 0, 5, 10 and so on are reported,
            // and the first matching call is always kept.
            long currentNum = count.getAndIncrement() ;
            if (currentNum % mod != 0) {
                LogUtil.d("NetworkAnalysisInterceptor", "未达到上报要求，当前值：" + currentNum);
                return;
            }
            Map<String, Object> map = new HashMap<>(12);

            String traceId = UUID.randomUUID().toString();
            // Measured when the task is created, before the body is buffered, so cost excludes
            // time spent waiting in the executor queue.
            long cost = endTime - startTime;
            long reqLen = 0;
            try {
                if (request != null && request.body() != null) {
                    // May be -1 when the body does not know its size; that value is reported as
                    // is.
                    reqLen = request.body().contentLength();
                }
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

            map.put("url", apiUrl);
            map.put("method", request.method());
            map.put("cost", cost);
            map.put("reqLen", String.valueOf(reqLen));
            map.put("resLen", String.valueOf(responseLength));

            // Outcome order: a transport exception comes first, then an HTTP 2xx whose body is
            // parsed, and anything else counts as serverError.
            if (exception != null) {
                map.put("rs", "fail");
                if (exception instanceof SocketTimeoutException) {
                    map.put("message", "timeout");
                } else {
                    map.put("message", Log.getStackTraceString(exception));
                }
            } else if (response != null && response.isSuccessful()) {
                try {
                    // If buffering failed, responseBuffer is null and the resulting exception
                    // lands in the catch, as does a body that parses to null.
                    String bodyString = responseBuffer.readString(UTF8);
                    // 解析返回body，上报message
                    SdkHttpResult appServerResult = new Gson().fromJson(bodyString, SdkHttpResult.class);
                    map.put("rs", appServerResult.isSuccess() ? "success" : "fail");
                    if (appServerResult.isSuccess()) {
                        map.put("message", TextUtils.isEmpty(appServerResult.getRtnCode()) ? "SUCCESS" : appServerResult.getRtnCode());
                    } else {
                        map.put("message", TextUtils.isEmpty(appServerResult.getRtnCode()) ? "Other" : appServerResult.getRtnCode());
                    }
                } catch (Exception e) {
                    map.put("rs", "fail");
                    map.put("message", Log.getStackTraceString(e));
                }
            } else {
                map.put("rs", "fail");
                map.put("message", "serverError");
            }
            map.put("status", String.valueOf(statusCode));
            // The request's sign parameter, when present, serves as traceId; otherwise the random
            // UUID above is used.
            String sign = SdkHttpUtil.getRequestParamByJson(this.request, "sign");
            //API上报
            map.put("traceId", TextUtils.isEmpty(sign) ? traceId : sign);
            IxriZaLogger.logInfo("apiLog", map, null);
        }

        @Override
        public void run() {
            report();
        }
    }

}
