/*
 * Base for push providers, keeping the last token that was seen. refreshToken stops early when
 * isAvailable is false. Otherwise it uses the preset token, or else the subclass's fetchToken, and
 * emits that value through an Rx chain whose threads RxUtil.io_main sets. The subscriber caches
 * the token and calls the listener only when the value is non-empty and differs from the cached
 * one, so repeating a refresh with the same token notifies no one. An empty token or an exception
 * from fetchToken goes to the error consumer, and the cached token is left unchanged.
 */
package com.ixriza.sdk.push.base;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePush implements IPushInstance {

    /**
     * Null until the first successful refresh, so getToken can return null; it is written only
     * inside the Rx subscriber.
     */
    private String token;

    @Override
    public String getToken() {
        return token;
    }

    /**
     * The Disposable from subscribe is dropped, so a pending fetch can't be cancelled and the
     * listener may fire after its caller has gone.
     */
    @SuppressLint("CheckResult")
    @Override
    public void refreshToken(final String presetToken, final OnTokenRefreshedListener listener) {

        //设备不可用，无法获取推送token
        if (!isAvailable()) {
            // Logging is wrapped so that a logger failure can't stop the early return.
            try {
                Map<String, String> details = new HashMap<>();
                details.put("where", "BasePush|refreshToken");
                details.put("what", "PushService unavailable");
                IxriZaLogger.logInfo("pushToken", details);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The toast shows only outside the release HTTP environment; in release the failure is
            // only logged.
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "推送服务不可用，请检查设备上的Google服务是否正常");
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // A non-empty preset token skips fetchToken, e.g. a token handed over by the
                // provider's own refresh callback.
                String token = presetToken;
                if (TextUtils.isEmpty(token)) {
                    token = fetchToken();
                }
                // An empty result, fetched or preset, is turned into an error rather than emitted,
                // so the subscriber never sees an empty token.
                if (StringUtil.isEmpty(token)) {

                    try {
                        Map<String, String> details = new HashMap<>();
                        details.put("where", "BasePush|refreshToken");
                        details.put("what", "PushToken is empty");
                        IxriZaLogger.logInfo("pushToken", details);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                        ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "推送服务不可用，请检查设备上的Google服务是否正常");
                    }
                    emitter.onError(new Exception("Push token cannot be empty!"));
                } else {
                    emitter.onNext(token);
                }
            }
        })
                .compose(RxUtil.<String>io_main())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        // The inequality check makes a repeat refresh with the same token a no-op,
                        // so the listener, and any server registration behind it, runs once per
                        // distinct token.
                        if (!StringUtil.isEmpty(token) && !StringUtil.equals(token, BasePush.this.token)) {
                            BasePush.this.token = token;
                            if (listener != null) {
                                listener.onTokenRefreshed(BasePush.this.token);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; the cached token and the listener are
                        // untouched, and nothing retries.
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Runs inside the Observable's subscribe; any exception it throws becomes an onError and is
     * printed by the error consumer.
     */
    @WorkerThread
    protected abstract String fetchToken() throws Exception;

    /**
     * 检测谷歌推送服务是否可用
     */
    @Override
    public boolean isAvailable() {
        // Base answer is always true; a subclass that overrides it to return false makes
        // refreshToken log, toast, and return without fetching.
        return true;
    }
}
