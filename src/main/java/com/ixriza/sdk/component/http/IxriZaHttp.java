package com.ixriza.sdk.component.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

/**
 * Static front of the HTTP component. Every call goes to the process-wide GlobalHttpConfig.
 */
public class IxriZaHttp {

    public static final String TAG = "IxriZaHttp";

    private static volatile IxriZaHttp mInstance;
    private static Context mContext;

    private IxriZaHttp() {
    }

    /**
     * Keeps the application context and makes the global config.
     */
    public static void init(Application application) {
        mContext = application;
        GlobalHttpConfig.getInstance();
    }

    public static Context getContext() {
        return mContext;
    }

    public static IxriZaHttp getInstance() {
        if (mInstance == null) {
            synchronized (IxriZaHttp.class) {
                if (mInstance == null) {
                    mInstance = new IxriZaHttp();
                }
            }
        }
        return mInstance;
    }

    /**
     * The global config; what is set on it reaches every later request.
     */
    public GlobalHttpConfig config() {
        return GlobalHttpConfig.getInstance();
    }

    public static <T> T getApiService(String baseUrl, Class<T> cls) {
        return GlobalHttpConfig.getInstance().getApiService(baseUrl, cls);
    }

    public static <T> void execute(IAsyncObservableGenerator<T> observableGenerator, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(observableGenerator, observer);
    }

    /**
     * @param activity if activity is a LifecycleOwner, the subscription ends with its lifecycle
     */
    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> observableGenerator,
                                   DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(activity, observableGenerator, observer);
    }

    public static <T> void execute(Observable<T> observable, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(observable, observer);
    }
}
