package com.ixriza.sdk.component.http.observer;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands each event of the request to its doOn hook. An error ends the request with doOnError
 * alone; doOnComplete is not called after it.
 */
public abstract class BaseObserver<T> extends DisposableObserver<T> {

    @Override
    protected void onStart() {
        doOnStart();
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }

    protected abstract void doOnStart();

    protected abstract void doOnNext(T t);

    protected abstract void doOnError(Throwable e);

    protected abstract void doOnComplete();
}
