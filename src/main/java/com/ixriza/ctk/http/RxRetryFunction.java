/*
 * Builds the notification stream for RxJava's retryWhen. Each incoming error is zipped with an
 * attempt number from 1 to maxRetries + 1. An IOException on attempts 1 and 2 is answered by a
 * timer, whose emission triggers a resubscription. Any other error, or the third error, is
 * re-emitted and ends the stream with that error.
 */
package com.ixriza.ctk.http;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求错误重试机制,对于IOException的异常错误重试两次
 */
public class RxRetryFunction implements Function {

    /** 重试次数 */
    private int maxRetries = 2;
    /** 延迟重试 */
    private long delayMillis = 1000;

    @Override
    public Object apply(Object o) {
        return buildRetryHandler((Observable<? extends Throwable>) o);
    }

    public Observable<?> buildRetryHandler(Observable<? extends Throwable> observable) {
        return observable
                .zipWith(Observable.range(1, this.maxRetries + 1),
                        new BiFunction<Throwable, Integer, RetryAttempt>() {
                            @Override
                            public RetryAttempt apply(Throwable throwable, Integer attempt) {
                                return new RetryAttempt(throwable, attempt);
                            }
                        }).flatMap(new Function<RetryAttempt, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(RetryAttempt retryAttempt) {
                        if (retryAttempt.error instanceof IOException) {
                            if (retryAttempt.attempt < (maxRetries + 1)) {
                                //linear
                                return Observable.timer(
                                        delayMillis + (retryAttempt.attempt - 1) * delayMillis,
                                        TimeUnit.MILLISECONDS);
                            }
                        }
                        return Observable.error(retryAttempt.error);
                    }
                });
    }


    /**
     * Pairs an error with its 1-based attempt number for the decision made in flatMap.
     */
    private class RetryAttempt {
        private int attempt;
        private Throwable error;

        public RetryAttempt(Throwable error, int attempt) {
            this.attempt = attempt;
            this.error = error;
        }
    }

}
