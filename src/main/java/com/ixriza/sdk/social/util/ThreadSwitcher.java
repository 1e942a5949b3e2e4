package com.ixriza.sdk.social.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Moves work to the main thread: what subscribes to {@link #switchToMain()} runs there.
 */
public class ThreadSwitcher {

    public static Observable<Integer> switchToMain() {
        return Observable.just(0).observeOn(AndroidSchedulers.mainThread());
    }
}
