package com.ixriza.sdk.component.http.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Rx helpers of the HTTP component.
 */
public class RxUtil {

    /**
     * Subscribes on the network thread pool and delivers the events on the main thread.
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(HttpRxSchedulerHelper.networkScheduler())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
