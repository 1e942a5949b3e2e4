package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Makes the Observable of a request when the request is run, not when it is handed over, so the
 * request parameters are read at that moment.
 */
public interface IAsyncObservableGenerator<T> {

    Observable<T> generateObservable();
}
