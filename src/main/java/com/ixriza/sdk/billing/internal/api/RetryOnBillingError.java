/*
 * Acts as a retryWhen handler for RxJava. Each error either re-subscribes the source by emitting a
 * value or is passed through as an error. The retry counter lives on the shared
 * ValidateRetryPolicy.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.internal.exception.BillingHttpException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class RetryOnBillingError implements Function<Throwable, ObservableSource<?>> {

  final ValidateRetryPolicy owner;

  RetryOnBillingError(ValidateRetryPolicy owner) {
    this.owner = owner;
  }

  public ObservableSource<?> handleError(Throwable throwable) throws Exception {
    throwable.printStackTrace();
    // Only BillingHttpException is retried, and only while owner.retryCount is at most 1. If the
    // count starts at 0, that allows two retries, and the third failure is emitted as an error.
    if (owner.retryCount <= 1) {
      if (throwable instanceof BillingHttpException) {
        //重试
        owner.retryCount++;
        return Observable.just(1);
      }
    }
    return Observable.error(throwable);
  }

  @Override
  public ObservableSource<?> apply(Throwable throwable) throws Exception {
    return handleError(throwable);
  }
}
