/*
 * Adapts a reactive HTTP call that returns HttpResult into typed success and failure callbacks for
 * subclasses. doOnStart records the start time and may show a progress dialog. doOnNext checks the
 * return code, URL-decodes rspdata as UTF-8, can parse it with Gson into the class given at
 * construction, and calls onSuccess. Failures from the server, from decoding or parsing, or from
 * onSuccess itself become a ServerError routed through dispatchError. doOnError and doOnComplete
 * both end by posting the dialog dismissal to the main thread, with a delay that depends on the
 * start time set in doOnStart.
 */
package com.ixriza.im.chat.net.api.result;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

import java.net.ConnectException;
import java.net.URLDecoder;

public abstract class BaseHttpResultObserver<T> extends BaseObserver<HttpResult> {
    private static final String LOCAL_ERROR_CODE = "LocalError";
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";
    private static final String UTF8 = "UTF-8";
    /**
     * Target type for Gson parsing; it is read only when needConvert is true.
     */
    private Class<T> cls;
    /**
     * When false, onSuccess receives null as the converted object and rspdata is not parsed,
     * although it is still URL-decoded.
     */
    private boolean needConvert = true;
    private boolean showLoading;
    private SimpleProgressDialogHelper dialogHelper = new SimpleProgressDialogHelper();
    /**
     * Posts the dialog dismissal onto the main looper, so the dialog is touched on the UI thread
     * whichever thread delivers completion.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in doOnStart; doOnComplete compares the current time against it to choose the dismiss
     * delay.
     */
    protected long start;

    public BaseHttpResultObserver(Class<T> cls) {
        this.cls = cls;
    }

    public BaseHttpResultObserver(boolean needConvert, Class<T> cls) {
        this.needConvert = needConvert;
        this.cls = cls;
    }

    public BaseHttpResultObserver(boolean showLoading, boolean needConvert, Class<T> cls) {
        this.showLoading = showLoading;
        this.needConvert = needConvert;
        this.cls = cls;
    }

    /**
     * 不处理，交给具体回调完成
     * @param e exception
     * @return true 将错误的统一处理交给UI层. false 仅在成功或者失败的回调中处理即可
     */
    protected boolean handleNetworkUnavailableError(Throwable e) {
        return false;
    }

    protected boolean handleServerError(String rtnCode) {
        return false;
    }

    /**
     * 错误暂时不弹Toast
     *
     * @return true 弹出Toast 反之
     */
    protected boolean handleShowServerErrorToast(String rtnCode, String rtnMsg) {
        return false;
    }

    /**
     * 请求成功时的回调
     *
     * @param httpResult 原始数据
     * @param obj        转换好的数据
     * @throws Exception
     */
    protected abstract void onSuccess(HttpResult httpResult, T obj) throws Exception;

    /**
     * 请求失败时的回调
     * @param e 需要处理的数据
     */
    protected void onFailed(Throwable e) {
    }

    /**
     * 错误处理
     *
     * @param e 错误原因
     */
    private void dispatchError(Throwable e) {
        // A null error still reaches onFailed, and the type-specific hooks are skipped.
        if (e == null) {
            onFailed(null);
        } else {
            // The hooks can claim an error by returning true, and then onFailed is not called.
            // Throwables of any other type fall through to onFailed.
            boolean handle = false;
            if (e instanceof ConnectException) {
                handle = handleNetworkUnavailableError(e);
            } else if (e instanceof ServerError) {
                ServerError serverError = (ServerError) e;
                handle = handleServerError(serverError.rtnCode);
            }
            if (!handle) {
                onFailed(e);
            }
        }
    }

    /**
     * Called once the Observable has terminated; dismisses the loading dialog,
     * keeping it visible for at least 200 ms.
     */
    @Override
    protected void doOnComplete() {
        if (showLoading) {
            long current = System.currentTimeMillis();
            long time = 0;
            // If the request finished 50 ms after start, the dismissal is posted with a full 200
            // ms delay, so it lands 250 ms after start. If it finished at 300 ms, the dismissal is
            // posted with no delay.
            if (current - start <= 200) {
                time = 200;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogHelper.dismiss();
                }
            }, time);
        }
    }

    /**
     * Called once the single upstream Observable has failed.
     *
     * @param e the exception
     */
    @Override
    protected void doOnError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        // Errors are dispatched before dismissal, so onFailed runs while the dialog may still be
        // showing. Calling doOnComplete here also closes the dialog on failure.
        dispatchError(e);
        doOnComplete();
    }

    /**
     * Called once the single upstream Observable has called onStart.
     */
    @Override
    protected void doOnStart() {
        start = System.currentTimeMillis();
        if (showLoading) {
            // The dialog is attached to the activity returned by IxriZaCore.getGameActivity().
            dialogHelper.show(IxriZaCore.getGameActivity());
        }
    }

    /**
     * Provides the Observer with a new item to observe.
     */
    @Override
    protected void doOnNext(HttpResult httpResult) {
        if (IMLogUtil.DEBUG) {
            String log = "loginResult:=" + httpResult.toString();
        }
        // Success depends only on rtnCode equalling "SUCCESS", as decided in HttpResult.isSuccess.
        if (httpResult.isSuccess()) {
            try {
                String rspData = String.valueOf(httpResult.getRspData());
                String decodeJson;
                if (TextUtils.isEmpty(rspData)) {
                    decodeJson = "";
                } else {
                    // rspdata arrives percent-encoded and is decoded before parsing; a decode
                    // failure lands in the catch below.
                    decodeJson = URLDecoder.decode(rspData, UTF8);
                }
                if (needConvert) {
                    T t = null;
                    // An empty payload gives a null object and no parse attempt, so onSuccess must
                    // accept null.
                    if (!TextUtils.isEmpty(decodeJson)) {
                        t = GsonUtil.fromJsonStr(decodeJson, cls);
                    }
                    onSuccess(httpResult, t);
                } else {
                    onSuccess(httpResult, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ServerError localError = new ServerError(LOCAL_ERROR_CODE, LOCAL_ERROR_MESSAGE);
                localError.initCause(e);
                dispatchError(localError);
            }
        } else {
            // Non-success responses carry the server's code and message into the ServerError, so
            // handleServerError can branch on the code.
            ServerError serverError = new ServerError(httpResult.getRtnCode(), httpResult.getRtnMsg());
            dispatchError(serverError);
        }
    }

    /**
     * Throwable that carries the server return code alongside the message; rtnCode is
     * package-private and is read by dispatchError.
     */
    public static class ServerError extends Throwable {
        String rtnCode;

        ServerError(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }
    }
}
