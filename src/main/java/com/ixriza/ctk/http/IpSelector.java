/*
 * Picks, from a domain's candidate addresses, the first one whose check endpoint answers
 * successfully. selectFastest starts one PingThread per address, and each thread posts to checkUrl
 * with the host replaced by its IP. The first thread to get HTTP 200 with a JSON code of 0 calls
 * chooseAddress, which records that address and, outside debug mode, interrupts the other threads.
 * selectFastest waits about five seconds at most, then locks the selection and returns the chosen
 * address or null. Once the selection is locked, later results are ignored, so each instance
 * serves a single selection.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.http.report.RequestBuilder;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.util.BaseUrlProvider;
import com.ixriza.ctk.util.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * IP最快选择器
 */
class IpSelector {

    private static final String TAG = Logger.PREFIX + IpSelector.class.getSimpleName();

    /**
     * Set by the winning ping thread so the polling loop in selectFastest can stop early.
     */
    private volatile boolean selectionDone = false;
    /**
     * Once true, no ping can change fastest. It is set either by the first successful ping or by
     * selectFastest when it stops waiting.
     */
    private volatile boolean selectionLocked = false;
    /**
     * Added to in selectFastest and iterated in chooseAddress, both while holding this object's
     * monitor.
     */
    private List<Thread> pingThreads = new ArrayList<>();
    private volatile AddressModel fastest;
    private String checkUrl;
    private OkHttpClient client;

    IpSelector() {
        OkHttpClient.Builder okBuidler = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor2());
        // The ping client uses the same default-trust TLS setup as HttpClient, plus a verifier
        // that falls back to the base URL's host, because every ping targets a bare IP.
        if (HttpClient.getInstance().createSslSocketFactory() != null) {
            okBuidler.sslSocketFactory(HttpClient.getInstance().createSslSocketFactory())
                    .hostnameVerifier(createHostnameVerifier())
                    .build();
        }
        client = okBuidler.build();
        String baseUrl = BaseUrlProvider.getBaseUrl();
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // A slash is appended first when the base URL lacks one, so the path joins correctly.
        checkUrl = baseUrl + "apiauth/ixriza.data.report.run.sip/1.0.0/check";
    }

    private static HostnameVerifier createHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (defaultVerifier.verify(hostname, session)) {
                    return true;
                }
                try {
                    String host = new URI(BaseUrlProvider.getBaseUrl()).getHost();
                    return !TextUtils.isEmpty(host) && defaultVerifier.verify(host, session);
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    private synchronized void lockSelection() {
        selectionLocked = true;
    }

    AddressModel selectFastest(List<AddressModel> addresses) {
        // An empty list gives a zero count, so the wait loop is skipped and null is returned at
        // once.
        CountDownLatch cdl = new CountDownLatch(addresses.size());
        for (AddressModel address : addresses) {
            Thread thread = new PingThread(cdl, address);
            // Adding and starting each thread under the monitor keeps chooseAddress from iterating
            // pingThreads mid-change. A thread started after the selection is already locked is
            // interrupted at once, outside debug mode.
            synchronized (this) {
                pingThreads.add(thread);
                thread.start();
                if (selectionLocked && !CTKLibrary.getInstance().isDebug()) {
                    thread.interrupt();
                }
            }
        }

        // 1000 polls of 5 ms cap the wait at roughly five seconds; it ends sooner once there is a
        // winner or every ping thread has counted down. Ping threads can outlive this wait, since
        // their client timeouts are 15 seconds.
        int i = 1000;
        while (!selectionDone && i-- > 0 && cdl.getCount() > 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Locking here makes the returned value final: a ping that succeeds after the wait finds
        // the lock set and leaves fastest alone.
        lockSelection();

        return fastest;
    }

    /**
     * The lock check and the assignment sit under the monitor, so when several pings succeed
     * together, only the first sets fastest.
     */
    private synchronized void chooseAddress(AddressModel address) {
        if (selectionLocked) {
            return;
        }

        selectionLocked = true;

        Logger.info(TAG, "ping 结束，选择的IP为：" + address);

        this.fastest = address;

        if (!CTKLibrary.getInstance().isDebug()) {
            try {
                for (Thread thread : pingThreads) {
                    // The winning thread skips itself so that it is not interrupted while it
                    // finishes handling its own response.
                    if (thread != Thread.currentThread()) {
                        thread.interrupt();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        selectionDone = true;
    }

    private class PingThread extends Thread {

        private CountDownLatch latch;
        private AddressModel address;
        public PingThread(CountDownLatch latch, AddressModel address) {
            this.latch = latch;
            this.address = address;
        }

        @Override
        public void run() {

            Response response = null;
            try {
                URI uri = new URI(checkUrl);
                // Text replacement of "//" plus the check URL's host with "//" plus the candidate
                // IP keeps the scheme, port and path unchanged.
                String ping = checkUrl.replace("//" + uri.getHost(), "//" + address.getIp());

                Logger.info(TAG, "开始ping " + ping);

                String host = "";
                try {
                    String baseUrl = BaseUrlProvider.getBaseUrl();
                    host = new URI(baseUrl).getHost();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                RequestBody requestBody  = RequestBuilder.buildRequestBody(null, null);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(ping)
                        .post(requestBody);

                if (!TextUtils.isEmpty(host)) {
                    // The Host header carries the base URL's domain, so the server handles the
                    // ping as if the name had been used.
                    requestBuilder.removeHeader("Host").addHeader("Host", host);
                }

                Request request = requestBuilder.build();

                response = client.newCall(request).execute();

                int code = response.code();
                // A candidate wins only with HTTP 200 and a JSON body whose code is 0. Any other
                // status or code, or a parse error, just lets the thread count down.
                if (code == 200) {
                    String result = response.body().string();

                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("code");
                    if (resultCode == 0) {
                        chooseAddress(address);
                        Logger.info(TAG, "ping " + ping + " 结束，http code " + code);
                    } else {
                        Logger.info(TAG, "ping " + ping + " 结束，http code " + code + "，但业务接口返回的code不是0");
                    }
                } else {
                    Logger.info(TAG, "ping " + ping + " 结束，http code " + code);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // countDown sits in finally, so every thread lowers the count whether it
                // succeeded, failed or was interrupted; selectFastest can then stop once all have
                // ended.
                latch.countDown();
                if (response != null) {
                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
