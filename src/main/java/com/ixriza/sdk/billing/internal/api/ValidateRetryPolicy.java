package com.ixriza.sdk.billing.internal.api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * retryWhen policy of one validation: RetryOnBillingError decides per error and counts the
 * retries here.
 */
public class ValidateRetryPolicy implements Function<Observable<Throwable>, ObservableSource<?>> {

    int retryCount;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new RetryOnBillingError(this));
    }
}
