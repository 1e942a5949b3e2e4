/*
 * Turns SdkHttpResult emissions into success and failure callbacks for subclasses. A successful
 * result has its rspData URL-decoded as UTF-8 and passed to onSuccess. A failed result, a decode
 * or onSuccess exception, or a transport error is logged and routed through dispatchError. That
 * method sends network exceptions to handleNetworkUnavailableError and server errors to an
 * optional toast and handleServerError, and anything those hooks leave unhandled goes to onFailed.
 * The showToast flag only controls the server-error toast.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.NetWorkUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class SdkHttpResultObserver extends BaseObserver<SdkHttpResult> {

    private static final String UTF8 = "UTF-8";
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";

    private boolean showToast = true;

    public SdkHttpResultObserver() {
    }

    public SdkHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    protected void doOnStart() {

    }

    @Override
    protected void doOnNext(SdkHttpResult httpResult) {
        if (httpResult.isSuccess()) {
            try {
                String rspData = httpResult.getRspData();
                String orginalData = "";
                // Empty or missing rspData skips decoding, so onSuccess receives "".
                if (!TextUtils.isEmpty(rspData)) {
                    // URLDecoder turns %XX escapes into UTF-8 bytes and '+' into a space, so
                    // "a%20b+c" becomes "a b c"; a malformed escape such as "%zz" throws and lands
                    // in the catch below.
                    orginalData = URLDecoder.decode(rspData, UTF8);
                }
                onSuccess(orginalData);
            } catch (Throwable throwable) {
                // Logging sits in its own try so a logger failure cannot stop the error from
                // reaching dispatchError.
                try {
                    Map<String, String> attrMap = new HashMap<>();
                    attrMap.put("where", "SdkHttpResultObserver|doOnNext");
                    attrMap.put("what", httpResult.toString());
                    attrMap.put("exception", Log.getStackTraceString(throwable));
                    IxriZaLogger.logInfo("serverApiParseError", attrMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                dispatchError(new ServerError("LocalError", LOCAL_ERROR_MESSAGE));
            }
        } else {
            try {
                Map<String, String> attrMap = new HashMap<>();
                attrMap.put("where", "SdkHttpResultObserver|doOnNext");
                attrMap.put("what", httpResult.toString());
                IxriZaLogger.logInfo("serverApiError", attrMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The server's rtnCode and rtnMsg become the ServerError's code and message, which
            // decide whether dispatchError shows a toast.
            dispatchError(new ServerError(httpResult.getRtnCode(), httpResult.getRtnMsg()));
        }
    }

    @Override
    protected void doOnError(Throwable e) {
        try {
            Map<String, String> attrMap = new HashMap<>();
            attrMap.put("where", "SdkHttpResultObserver|doOnError");
            attrMap.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("networkError", attrMap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (e != null) {
            e.printStackTrace();
        }
        dispatchError(e);
        //doOnComplete
        try {
            doOnComplete();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void doOnComplete() {

    }

    /**
     * Receives the decoded rspData, or "" when there was none; anything it throws becomes a
     * LocalError.
     */
    protected abstract void onSuccess(String data) throws Exception;

    protected void onFailed(Throwable e) {

    }

    private void dispatchError(Throwable e) {
        try {
            if (e == null) {
                onFailed(null);
                return;
            }
            boolean handled = false;
            // If a hook returns true, onFailed is skipped; the default hooks return false, so
            // every error reaches onFailed unless a subclass overrides them.
            if (NetWorkUtil.isNetworkException(e)) {
                handled = handleNetworkUnavailableError(e);
            } else if (e instanceof ServerError) {
                ServerError serverError = (ServerError) e;
                // The toast comes before handleServerError and needs both a non-empty code and
                // message, so a LocalError always qualifies while a result with an empty rtnMsg
                // shows nothing.
                if (showToast) {
                    if (!TextUtils.isEmpty(serverError.rtnCode) && !TextUtils.isEmpty(serverError.getMessage())) {
                        handleShowServerErrorToast(serverError.rtnCode, serverError.getMessage());
                    }
                }
                handled = handleServerError(serverError.rtnCode, serverError.getMessage());
            }
            if (!handled) {
                onFailed(e);
            }
        } catch (Throwable throwable) {
            // Exceptions from the hooks or onFailed are logged here and not rethrown.
            IxriZaLogger.logError(throwable);
        }
    }

    protected boolean handleNetworkUnavailableError(Throwable e) {
        return false;
    }

    protected boolean handleServerError(String errorCode, String errorMsg) {
        return false;
    }

    protected void handleShowServerErrorToast(String errorCode, String errorMsg) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), errorMsg);
    }

    /**
     * Carries the return code alongside the Throwable message so dispatchError can pass both to
     * the hooks.
     */
    public class ServerError extends Throwable {
        String rtnCode;

        ServerError(String errorCode, String errorMessage) {
            super(errorMessage);
            this.rtnCode = errorCode;
        }
    }

}
