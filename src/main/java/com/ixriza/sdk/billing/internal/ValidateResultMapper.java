/*
 * Works as an RxJava flatMap step that turns a validation response into an error when it signals a
 * problem. A null result becomes an "http" error. Otherwise the response data is URL-decoded as
 * UTF-8 and parsed as JSON. If the request failed and the parsed status is 3, a "timeout" error is
 * emitted, and every other response passes through unchanged.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import com.ixriza.sdk.billing.internal.exception.BillingHttpException;
import com.ixriza.sdk.billing.model.BillingHttpResult;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.URLDecoder;

class ValidateResultMapper implements Function<SdkHttpResult, ObservableSource<SdkHttpResult>> {

    private final BillingValidateFlow flow;

    ValidateResultMapper(BillingValidateFlow flow) {
        this.flow = flow;
    }

    @Override
    public ObservableSource<SdkHttpResult> apply(final SdkHttpResult sdkHttpResult) throws Exception {
        String rspStr = "";
        if (sdkHttpResult == null) {
            return Observable.error(new BillingHttpException("http"));
        }
        rspStr = sdkHttpResult.getRspData() == null ? "" : String.valueOf(sdkHttpResult.getRspData());
        // Empty data is not decoded, and the empty string goes on to the parser.
        if (!TextUtils.isEmpty(rspStr)) {
            rspStr = URLDecoder.decode(rspStr, "UTF-8");
        }
        BillingHttpResult rspResult = GsonUtil.fromJsonStr(rspStr, BillingHttpResult.class);

        // A successful response passes even when its status is 3, and a null parse result also
        // passes.
        if (!sdkHttpResult.isSuccess() && rspResult != null && rspResult.getStatus() == 3) {
            return Observable.error(new BillingHttpException("timeout"));
        }
        return Observable.just(sdkHttpResult);
    }
}
