/*
 * Process-wide singleton that builds the OkHttp client and the Retrofit ReportApi service, then
 * runs ApiRequest calls through them. init must run before execute or executeAsync, because
 * apiService stays null until it does; isInitialized reports whether it has. Each call passes
 * through the interceptors in the order they are added: user agent, gzip compression of request
 * bodies, then fast-IP retry. executeAsync subscribes on the io scheduler, while execute
 * subscribes on the calling thread.
 */
package com.ixriza.ctk.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.util.BaseUrlProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {


    private static final long TIMEOUT_SECONDS = 30;

    private ReportApi apiService;

    private boolean initialized = false;

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization ensures it is created only once.
     */
    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder okBuidler = new OkHttpClient.Builder();
        okBuidler.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okBuidler.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okBuidler.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // OkHttp's own silent reconnect is turned off, leaving repeat attempts to
        // FastIpRetryInterceptor.
        okBuidler.retryOnConnectionFailure(false);

        /** 配置https证书 */
        if(createSslSocketFactory()!=null){
            okBuidler
                    .sslSocketFactory(createSslSocketFactory())
                    .hostnameVerifier(createHostnameVerifier())
                    .build();
        }

        // Application interceptors run in the order they are added. The retry interceptor
        // therefore receives the already-gzipped request and resends that body on each attempt.
        okBuidler.addInterceptor(new UserAgentInterceptor2());

        okBuidler.addInterceptor(new StreamingGzipInterceptor());

        okBuidler.addInterceptor(new FastIpRetryInterceptor());

        return okBuidler.build();
    }

    public boolean isInitialized(){
        return initialized;
    }

    private static HostnameVerifier createHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The certificate is first checked against the host that was connected to. When
                // the request targets a bare IP, as after FastIpRetryInterceptor rewrites it, that
                // check fails and is repeated against the base URL's host.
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

    public javax.net.ssl.SSLSocketFactory createSslSocketFactory(){
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result tells callers to keep OkHttp's default TLS setup and hostname verifier.
        return null;
    }

    private HttpClient() {

    }

    public void init(Context context) {
        OkHttpClient client = buildClient();


        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // Retrofit rejects a base URL that does not end in "/". The base is read only once here,
        // while the hostname verifier and FastIpRetryInterceptor read BaseUrlProvider again on
        // every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrlProvider.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();


        apiService = retrofit.create(ReportApi.class);
        // Set only once apiService exists; calling init again replaces both the client and the
        // service.
        initialized = true;
    }

    public Disposable executeAsync(ApiRequest request, ApiObserver callback) {
        return request.execute(apiService)
                .subscribeOn(Schedulers.io())
                .subscribeWith(callback);
    }

    public Disposable execute(ApiRequest request, ApiObserver callback) {
        return request.execute(apiService)
                .subscribeWith(callback);
    }
}
