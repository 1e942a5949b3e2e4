/*
 * Turns responses from the Kafka report endpoint into onSuccess or failure callbacks for
 * subclasses. doOnNext URL-decodes successful data as UTF-8 and passes it to the abstract
 * onSuccess. An unsuccessful response, or any exception during decoding or inside onSuccess,
 * becomes a ServerError sent to dispatchError. doOnError logs transport errors and also goes
 * through dispatchError. dispatchError first offers the error to the overridable handle hooks and
 * calls onFailed only when no hook claims it. The showToast flag, set by a constructor or the
 * setter, affects only the server error toast.
 */
package com.ixriza.sdk.report.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class KafkaReportHttpResultObserver extends BaseObserver<KafkaReportHttpResultModel> {
    private static final String LOCAL_ERROR_CODE = "LocalError";
    /**
     * Code and message of the ServerError raised when a successful response cannot be decoded or
     * when onSuccess throws.
     */
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";
    private static final String UTF8="UTF-8";
    private boolean showToast=false;
    public KafkaReportHttpResultObserver() {
        super();
    }

    public KafkaReportHttpResultObserver(boolean showToast) {
        super();
        this.showToast=showToast;
    }

    @Override
    protected void doOnStart() {

    }

    @Override
    protected void doOnComplete() {

    }

    /**
     * A null throwable goes straight to onFailed(null). A ConnectException or a ServerError is
     * first offered to its hook, and a true return from that hook suppresses onFailed. Any other
     * throwable always reaches onFailed.
     */
    private void dispatchError(Throwable throwable) {
        if (null == throwable) {
            this.onFailed(null);
        } else {
            boolean isHandle = false;
            if (throwable instanceof ConnectException) {
                isHandle = handleNetworkUnavailableError(throwable);
            } else if (throwable instanceof ServerError) {
                ServerError serverError = (ServerError) throwable;
                // The toast needs the flag plus a non-empty code and message. It is shown whether
                // or not handleServerError later claims the error.
                if (showToast && !TextUtils.isEmpty(serverError.rtnCode) && !TextUtils.isEmpty(serverError.getMessage())) {
                    handleShowServerErrorToast(serverError.rtnCode, serverError.getMessage());
                }
                isHandle = handleServerError(serverError.rtnCode);
            }
            if (!isHandle) {
                this.onFailed(throwable);
            }
        }
    }

    @Override
    protected void doOnError(Throwable throwable) {
        // Logging is wrapped on its own so that a failure while building or sending the log never
        // stops the error from being dispatched.
        try {
            Map<String, String> reportData = new HashMap<>();
            reportData.put("where", "SdkHttpResultObserver|doOnError");
            reportData.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logInfo("networkError", reportData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null != throwable) {
            throwable.printStackTrace();
        }
        this.dispatchError(throwable);
        // doOnComplete is empty here; calling it after dispatch lets a subclass that overrides it
        // see completion on the error path too.
        this.doOnComplete();
    }

    protected boolean handleServerError(String code) {
        return false;
    }

    protected boolean handleNetworkUnavailableError(Throwable throwable) {
        return false;
    }

    protected void handleShowServerErrorToast(String code,String message) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), message);
    }

    protected void onFailed(Throwable throwable) {

    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    protected void doOnNext(KafkaReportHttpResultModel value) {
        // The try also covers onSuccess, so an exception thrown by the subclass is reported as the
        // LocalError decryption failure, not only a bad encoding. For example, "a%20b" and "a+b"
        // both decode to "a b", while "%zz" makes URLDecoder throw and ends as LocalError.
        if (value.isSuccess()) {
            try {
                // Null data becomes an empty string, which is delivered to onSuccess without
                // URL-decoding.
                String value1 = value.getData() == null ? "" : String.valueOf(value.getData());
                this.onSuccess(TextUtils.isEmpty(value1)?"":URLDecoder.decode(value1,UTF8));
            } catch (Throwable throwable) {
                try {
                    Map<String, String> reportData = new HashMap<>();
                    reportData.put("where", "SdkHttpResultObserver|doOnNext");
                    reportData.put("what", value.toString());
                    reportData.put("exception", Log.getStackTraceString(throwable));
                    IxriZaLogger.logInfo("serverApiParseError", reportData);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                dispatchError(new ServerError(LOCAL_ERROR_CODE, LOCAL_ERROR_MESSAGE));
            }
        } else {
            try {
                Map<String, String> reportData = new HashMap<>();
                reportData.put("where", "SdkHttpResultObserver|doOnNext");
                reportData.put("what", value.toString());
                IxriZaLogger.logInfo("serverApiError", reportData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The model's own code and message travel in the ServerError so that handleServerError
            // and the toast can see them.
            dispatchError(new ServerError(value.getCode(), value.getMessage()));
        }
    }

    protected abstract void onSuccess(String data) throws Exception;

    /**
     * Carries the server return code beside the message. An empty or null rtnCode only disables
     * the toast; handleServerError still receives it.
     */
    public class ServerError extends Throwable {
        String rtnCode;

        ServerError(String code, String message) {
            super(message);
            this.rtnCode = code;
        }

    }
}
