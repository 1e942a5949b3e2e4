/*
 * Holds a single, process-wide configuration of OkHttp and Retrofit builders that callers shape
 * through chained setters, and creates API services from it. The OkHttpClient is built once, on
 * the first getRetrofit call, and reused afterwards, so timeouts, interceptors, headers, SSL and
 * proxy settings reach requests only if they are set before that call. Retrofit builder settings
 * such as the base URL and the factories apply to every later build, but services already cached
 * in createdServices keep the Retrofit they were made with. The execute overloads apply
 * RxUtil.io_main to an observable. The generator form also builds the observable inside a
 * subscription and can tie its lifetime to an activity.
 */
package com.ixriza.sdk.component.http.config;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.http.util.SslUtil;
import com.ixriza.sdk.component.http.util.Util;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GlobalHttpConfig {
    /**
     * In milliseconds: 30000 ms, which is 30 s for each of connect, read and write.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_RETRY_COUNT = 3;
    /**
     * The retry count and delay are only stored and returned here; their setters reject negative
     * values.
     */
    public static final long DEFAULT_RETRY_DELAY = 1000L;

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile GlobalHttpConfig mInstance;
    /**
     * Services are cached by class name, and those made for a given base URL by base URL and class
     * name, so one interface gets a separate service for each base URL.
     */
    private static final ConcurrentHashMap<String, Object> createdServices = new ConcurrentHashMap<>();
    /**
     * Stays null until the first getRetrofit call builds it; builder changes made after that do
     * not reach it.
     */
    private OkHttpClient okHttpClient;
    /**
     * Null until setBaseUrl; getRetrofit(String) uses it to put back the builder's URL.
     */
    private String baseUrl;
    private int retryCount = DEFAULT_RETRY_COUNT;
    private long retryDelay = DEFAULT_RETRY_DELAY;
    /**
     * setHeaders replaces this map instead of merging into it, and the getter returns the live
     * map.
     */
    private Map<String, String> headers = new LinkedHashMap<>();
    private OkHttpClient.Builder okHttpClientBuilder;
    private Retrofit.Builder retrofitBuilder;

    protected final List<Interceptor> interceptors = new ArrayList<>();
    protected final List<Interceptor> networkInterceptors = new ArrayList<>();
    protected final List<Converter.Factory> converterFactories = new ArrayList<>();
    protected final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    private GlobalHttpConfig() {
        okHttpClientBuilder = new OkHttpClient.Builder();

        okHttpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);

        // OkHttp runs application interceptors in the order they were added, so this one runs
        // before any added later.
        okHttpClientBuilder.addInterceptor(new UserAgentInterceptor());

        // Retrofit tries factories in registration order, so converters and adapters added later
        // are tried after these.
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()));
    }

    public static GlobalHttpConfig getInstance() {

        if (mInstance == null) {
            synchronized (GlobalHttpConfig.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from creating two instances.
                if (mInstance == null) {
                    mInstance = new GlobalHttpConfig();
                }
            }
        }
        return mInstance;
    }

    public GlobalHttpConfig addCallAdapterFactory(CallAdapter.Factory factory) {
        // A null factory is ignored and the chain goes on.
        if (factory == null) return this;
        callAdapterFactories.add(factory);
        retrofitBuilder.addCallAdapterFactory(Util.checkNotNull(factory, "factory == null"));
        return this;
    }

    public GlobalHttpConfig addConverterFactory(Converter.Factory factory) {
        if (factory == null) return this;
        converterFactories.add(factory);
        retrofitBuilder.addConverterFactory(Util.checkNotNull(factory, "factory == null"));
        return this;
    }

    public GlobalHttpConfig addInterceptor(Interceptor interceptor) {
        if (interceptor == null) return this;
        interceptors.add(interceptor);
        okHttpClientBuilder.addInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    public GlobalHttpConfig addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor == null) return this;
        networkInterceptors.add(interceptor);
        okHttpClientBuilder.addNetworkInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    /**
     * Returns the composed observable without subscribing; nothing runs until the caller
     * subscribes.
     */
    public <T> Observable<T> execute(Observable<T> observable) {
        return observable.compose(RxUtil.io_main());
    }

    public <T> Disposable execute(Observable<T> observable, DisposableObserver obs) {
        // subscribeWith returns the same observer it was given, which acts as the Disposable.
        return observable.compose(RxUtil.io_main()).subscribeWith(obs);
    }

    @SuppressLint("CheckResult")
    public <T> void execute(IAsyncObservableGenerator<T> observableGenerator,
                            DisposableObserver observer) {
        // Passing a null activity means the subscription is never bound to a lifecycle.
        execute(null, observableGenerator, observer);
    }

    /**
     * @param activity if activity is an instance of LifecycleOwner,
     *                 the subscription is disposed along with its lifecycle
     */
    @SuppressLint("CheckResult")
    public <T> void execute(final Activity activity,
                            final IAsyncObservableGenerator<T> observableGenerator,
                            final DisposableObserver observer) {
        // With no generator, the observer receives no events at all.
        if (observableGenerator == null) {
            return;
        }

        // The generator runs inside the subscription, so a throw or a null result becomes an error
        // event rather than an exception for the caller. The error consumer below hands such
        // errors to the observer, which gets onStart and then onError.
        Observable.create(new ObservableOnSubscribe<Observable<T>>() {
            @Override
            public void subscribe(ObservableEmitter<Observable<T>> e) {
                try {
                    Observable<T> observable = observableGenerator.generateObservable();
                    if (observable == null) {
                        e.onError(new Exception("observable is null!"));
                    } else {
                        e.onNext(observable);
                    }
                } catch (Throwable throwable) {
                    e.onError(throwable);
                }
            }
        })
        .compose(RxUtil.<Observable<T>>io_main())
        .subscribe(new Consumer<Observable<T>>() {
            @Override
            public void accept(Observable<T> observable) throws Exception {

                // An activity that is not a LifecycleOwner gets a plain subscription, which is not
                // disposed automatically.
                if (activity == null || !(activity instanceof LifecycleOwner)) {
                    observable.compose(RxUtil.<T>io_main()).subscribe(observer);
                } else {
                    // AutoDispose disposes the subscription at the lifecycle event that matches
                    // the point where it subscribed, for example at onDestroy after subscribing in
                    // onCreate.
                    observable.compose(RxUtil.<T>io_main())
                            .as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                            .subscribe(observer);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Observable.<T>error(throwable).subscribe(observer);
            }
        });
    }

    /**
     * Synchronized, so two threads asking for the same class do not both create a service. The key
     * is just the class name, for example "com.x.Api", and never contains "|", so it cannot
     * collide with keys from the base-URL overload.
     */
    public synchronized <T> T getApiService(Class<T> cls) {
        String key = cls.getName();
        T result = (T) createdServices.get(key);
        if (result == null) {
            result = getRetrofit().create(cls);
            createdServices.putIfAbsent(key, result);
        }
        return result;
    }

    /**
     * The cache key holds both the base URL and the class, so each base URL gets its own service.
     */
    public synchronized <T> T getApiService(String baseUrl, Class<T> cls) {
        // For base URL "B" and class com.x.Api, the key is "B|com.x.Api".
        String key = baseUrl + "|" + cls.getName();
        T result = (T) createdServices.get(key);
        if (result == null) {
            result = getRetrofit(baseUrl).create(cls);
            createdServices.putIfAbsent(key, result);
        }
        return result;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    /**
     * Each call builds a new Retrofit from the shared builder but reuses the single client.
     * Retrofit throws IllegalStateException if no base URL has been set.
     */
    public Retrofit getRetrofit() {
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        return retrofitBuilder.client(okHttpClient).build();
    }

    public Retrofit getRetrofit(String url) {
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        // This sets the URL on the shared builder, then puts back the configured base URL if one is set.
        Retrofit retrofit = retrofitBuilder.baseUrl(url).client(okHttpClient).build();
        // With no configured base URL, the builder keeps url, so a later getRetrofit() with no
        // argument also uses it.
        if (baseUrl != null) {
            retrofitBuilder.baseUrl(baseUrl);
        }
        return retrofit;
    }

    public Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public GlobalHttpConfig setBaseUrl(String baseUrl) {
        // Retrofit's builder throws IllegalArgumentException for a URL it cannot parse, or one
        // whose path does not end in "/".
        this.baseUrl = Util.checkNotNull(baseUrl, "baseUrl == null");
        retrofitBuilder.baseUrl(this.baseUrl);
        return this;
    }

    /**
     * Milliseconds. Like the other client settings, it takes effect only before the client is
     * first built.
     */
    public GlobalHttpConfig setConnectTimeout(long timeout) {
        okHttpClientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public GlobalHttpConfig setHeaders(Map<String, String> headers) {
        // A null or empty map leaves the previous headers in place.
        if (headers == null || headers.isEmpty()) return this;
        this.headers = headers;
        // Each call adds another HeadersInterceptor; interceptors added by earlier calls stay on
        // the builder.
        okHttpClientBuilder.addInterceptor(new HeadersInterceptor(headers));
        return this;
    }

    public GlobalHttpConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
        return this;
    }

    public GlobalHttpConfig setLogEnabled(boolean isEnabled) {
        // Passing false does not remove a logger added earlier, and each call with true adds
        // another one.
        if (isEnabled) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    String tag = IxriZaHttp.TAG;
                    HttpLoggingInterceptor.Logger.DEFAULT.log(message);
                }
            });
            // BODY logs request and response lines, headers and bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            addInterceptor(logging);
        }
        return this;
    }

    public GlobalHttpConfig setOkHttpProxy(Proxy proxy) {
        okHttpClientBuilder.proxy(Util.checkNotNull(proxy, "proxy == null"));
        return this;
    }

    public GlobalHttpConfig setReadTimeout(long timeout) {
        okHttpClientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public GlobalHttpConfig setRetryCount(int retryCount) {
        // Zero is accepted; only negative values throw.
        if (retryCount < 0)
            throw new IllegalArgumentException("retryCount 必须大于0");
        this.retryCount = retryCount;
        return this;
    }

    public GlobalHttpConfig setRetryDelay(long retryDelay) {
        if (retryDelay < 0)
            throw new IllegalArgumentException("retryDelay 必须大于0");
        this.retryDelay = retryDelay;
        return this;
    }

    public GlobalHttpConfig setSslCertificates() {
        // All three overloads install whatever factory and trust manager SslUtil returns; the last
        // call before the client is built is the one that applies.
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory();
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    public GlobalHttpConfig setSslCertificates(InputStream... certificates) {
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    public GlobalHttpConfig setSslCertificates(InputStream bksFile, String password, InputStream... certificates) {
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    public GlobalHttpConfig setWriteTimeout(long timeout) {
        okHttpClientBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }
}
