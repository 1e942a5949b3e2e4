/*
 * A per-service builder for Retrofit API proxies: each getInstance call returns a fresh object
 * whose fluent setters store options and return this. createApi then builds a Retrofit from those
 * options, falling back to GlobalHttpConfig for the base URL, converter factories and call adapter
 * factories when none were set here. It uses the supplied OkHttpClient if there is one, or else
 * one built from the stored timeouts, headers, logging, proxy, SSL and interceptor settings.
 * Setters must be called before createApi, and each createApi call builds a new Retrofit.
 */
package com.ixriza.sdk.component.http.config;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.util.SslUtil;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 单独服务的OkHttp配置
 */
public class SingleHttpConfig {

    /**
     * Instances come only from getInstance, which never reuses one, so two services never share
     * settings.
     */
    private SingleHttpConfig() {
    }

    /*单个识别码的请求头*/
    private Map<String, String> headers = new LinkedHashMap<>();
    /*单个服务主机地址*/
    protected String baseUrl;
    /*超时配置*/
    protected long connectTimeout;
    /**
     * Timeouts are in milliseconds, like connectTimeout; zero or a negative value is replaced by
     * 30000 when the client is built.
     */
    protected long readTimeout;
    protected long writeTimeout;
    protected int retryCount;
    protected int retryDelay;
    /**
     * Application interceptors are added after the header and logging interceptors, in the order
     * they were registered.
     */
    protected final List<Interceptor> interceptors = new ArrayList<>();
    protected final List<Interceptor> networkInterceptors = new ArrayList<>();
    /**
     * Leaving either factory list empty means the global Retrofit's factories are copied in
     * instead.
     */
    protected final List<Converter.Factory> converterFactories = new ArrayList<>();
    protected final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
    private boolean logEnabled = false;
    protected Proxy proxy;
    protected SslUtil.SSLParams sslParams;
    protected HostnameVerifier hostnameVerifier;
    /**
     * When set, this client is used as given, so the timeouts, headers, logging, proxy, SSL and
     * interceptor fields are all ignored.
     */
    protected OkHttpClient okHttpClient;

    /**
     * 生成OkHttpClient构建者
     */
    private OkHttpClient.Builder generateOkHttpClientBuilder() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Example: readTimeout(0) yields a 30000 ms read timeout, while readTimeout(5000) keeps
        // 5000 ms.
        builder.readTimeout(readTimeout > 0 ? readTimeout : 30000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout > 0 ? writeTimeout : 30000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(connectTimeout > 0 ? connectTimeout : 30000, TimeUnit.MILLISECONDS);

        // Added first, so it is the outermost application interceptor and runs before logging and
        // user interceptors.
        builder.addInterceptor(new HeadersInterceptor(headers));

        if (logEnabled) {
            HttpLoggingInterceptor debugInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String s) {
                    // 输出日志内容
                    HttpLoggingInterceptor.Logger.DEFAULT.log(s);
                }
            });
            // BODY level logs request and response lines, headers and bodies.
            debugInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(debugInterceptor);
        }

        if (proxy != null) {
            builder.proxy(proxy);
        }

        if (sslParams != null) {
            // The SSL socket factory and its trust manager come from the same SSLParams, so they
            // stay consistent.
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }

        if (hostnameVerifier != null) {
            builder.hostnameVerifier(hostnameVerifier);
        }

        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        // Network interceptors sit beside the actual network call in OkHttp's chain, unlike the
        // application interceptors added above.
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }

        return builder;
    }

    /**
     * 生成Retrofit构建者
     */
    private Retrofit.Builder generateRetrofitBuilder() {

        Retrofit.Builder builder = new Retrofit.Builder();
        // An empty or null local baseUrl falls back to the global base URL.
        builder.baseUrl(TextUtils.isEmpty(baseUrl) ? GlobalHttpConfig.getInstance().getBaseUrl() : baseUrl);

        // The global Retrofit is fetched lazily and at most once, then shared by the converter and
        // call adapter branches.
        Retrofit retrofit = null;
        // Local factories fully replace the global ones rather than being added to them.
        if (converterFactories.isEmpty()) {
            retrofit = GlobalHttpConfig.getInstance().getRetrofit();
            List<Converter.Factory> converterFactoryList = retrofit.converterFactories();
            for (Converter.Factory converterFactory : converterFactoryList) {
                builder.addConverterFactory(converterFactory);
            }
        } else {
            for (Converter.Factory converterFactory : converterFactories) {
                builder.addConverterFactory(converterFactory);
            }
        }

        if (callAdapterFactories.isEmpty()) {
            if (retrofit == null) {
                retrofit = GlobalHttpConfig.getInstance().getRetrofit();
            }
            List<CallAdapter.Factory> callAdapterFactoryList = retrofit.callAdapterFactories();
            for (CallAdapter.Factory callAdapterFactory : callAdapterFactoryList) {
                builder.addCallAdapterFactory(callAdapterFactory);
            }
        } else {
            for (CallAdapter.Factory callAdapterFactory : callAdapterFactories) {
                builder.addCallAdapterFactory(callAdapterFactory);
            }
        }

        return builder;
    }

    /**
     * Returns a new object on every call, despite the name.
     */
    public static SingleHttpConfig getInstance() {
        return new SingleHttpConfig();
    }

    public SingleHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
        callAdapterFactories.add(factory);
        return this;
    }

    public SingleHttpConfig addConverterFactory(Converter.Factory factory) {
        converterFactories.add(factory);
        return this;
    }

    public SingleHttpConfig addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public SingleHttpConfig addNetworkInterceptor(Interceptor interceptor) {
        networkInterceptors.add(interceptor);
        return this;
    }

    public SingleHttpConfig connectTimeout(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    /**
     * Replaces the whole header map instead of merging into it.
     */
    public SingleHttpConfig headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public SingleHttpConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public SingleHttpConfig logEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    /**
     * Overrides every client-building option; see the okHttpClient field.
     */
    public SingleHttpConfig okHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public SingleHttpConfig proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public SingleHttpConfig readTimeout(long timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Negative counts throw, and zero is accepted.
     */
    public SingleHttpConfig retryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount要大于0");
        this.retryCount = retryCount;
        return this;
    }

    public SingleHttpConfig retryDelay(int retryDelay) {
        if (retryDelay < 0) throw new IllegalArgumentException("retryDelay要大于0");
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * Each sslSocketFactory overload overwrites sslParams, so only the last call takes effect.
     */
    public SingleHttpConfig sslSocketFactory() {
        sslParams = SslUtil.getSslSocketFactory();
        return this;
    }

    public SingleHttpConfig writeTimeout(long timeout) {
        writeTimeout = timeout;
        return this;
    }

    public SingleHttpConfig sslSocketFactory(InputStream... certificates) {
        sslParams = SslUtil.getSslSocketFactory(certificates);
        return this;
    }

    public SingleHttpConfig sslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
        return this;
    }

    public <T> T createApi(Class<T> cls) {
        Retrofit.Builder builder = generateRetrofitBuilder();
        // A new OkHttpClient is generated on each createApi call unless one was supplied.
        OkHttpClient client = okHttpClient == null ? generateOkHttpClientBuilder().build() : okHttpClient;
        return builder.client(client).build().create(cls);
    }
}
