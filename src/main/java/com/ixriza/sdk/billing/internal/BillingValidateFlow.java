/*
 * Validates each unconsumed purchase with the server, consumes the ones the server accepts, and
 * reports the combined outcome. Each purchase gets its own Rx chain: request, result mapping,
 * retry policy, then IO work with delivery on the main thread. All chains run at once. Each chain
 * ends in notifyComplete with a code, and taskCount counts down to zero. The last call posts the
 * success flag to the UI when the flow came from a purchase launch, and releases the restore
 * worker through processNext.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.internal.api.ValidateRetryPolicy;
import com.ixriza.sdk.billing.internal.repository.PayCacheRepository;
import com.ixriza.sdk.billing.model.BillingHttpResult;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 服务端校验
 *
 */

final class BillingValidateFlow<T> {
    protected BaseBillingFlow<T> billingFlow;
    protected BaseRestoreFlow<T> restoreFlow;
    PayInfo currentPayInfo;
    private boolean launchPay;
    /**
     * Set to the number of purchases at the start of validate and decremented once per finished
     * purchase; stays null when validate had nothing to check.
     */
    private AtomicInteger taskCount;
    /**
     * Collects one code per finished purchase; on this class's own paths, 100 marks a failure.
     */
    List<Integer> resultList = new ArrayList<>();

    /**
     *
     * @param billingFlow 支付流程
     * @param restoreFlow 补单流程
     */
    BillingValidateFlow(BaseBillingFlow<T> billingFlow, BaseRestoreFlow<T> restoreFlow) {
        this.billingFlow = billingFlow;
        this.restoreFlow = restoreFlow;
    }

    void validate(List<BasePurchaseWrapper<T>> restores, PayInfo curPayInfo, boolean fromPlay) {
        this.launchPay = fromPlay;
        this.currentPayInfo = curPayInfo;
        if (restores != null && restores.size() > 0) {
            // The counter is set before any chain subscribes, so every result that arrives finds
            // it ready.
            taskCount = new AtomicInteger(restores.size());
            for (BasePurchaseWrapper<T> wrapper : restores) {
                requestValidate(wrapper)
                        .flatMap(new ValidateResultMapper(this))
                        .retryWhen(new ValidateRetryPolicy())
                        .compose(RxUtil.io_main())
                        .subscribe(new ValidateResultConsumer(wrapper, fromPlay), new ValidateErrorConsumer());
            }
        } else if (fromPlay) {
            // With no pending purchases and a launch from purchase, product type 1 posts the
            // code-8 task to the main thread. Any other type starts the purchase directly.
            if (curPayInfo != null && curPayInfo.getProductType() == 1){
                BillingManager.getInstance().getMainHandler().post(new ValidateCompleteTask(this));
            }else{
                billingFlow.purchase(curPayInfo);
            }
        }

    }

    private Observable<SdkHttpResult> requestValidate(@NonNull BasePurchaseWrapper<T> wrapper) {
        PayInfo payInfo = wrapper.getPayInfo();
        // Reference comparison against the empty sentinel. A wrapper with real pay info also
        // passes its order id through CachePayInfoFunction on the IO scheduler. A wrapper without
        // it is validated with pay info reread from the cache.
        if (payInfo != PayInfo.empty()){
            Observable.just(wrapper.getOrderId()).map(new CachePayInfoFunction(this, wrapper)).subscribeOn(Schedulers.io()).subscribe();
            return BillingApiClient.getInstance().requestValidate(wrapper, wrapper.getPayInfo(), billingFlow.getPaySdkVersion(), wrapper.getProductType());
        }else{
            String cacheInfo = PayCacheRepository.getInstance().query(wrapper.getOrderId());
            PayInfo cachePayInfo = GsonUtil.fromJsonStr(cacheInfo, PayInfo.class);
            return BillingApiClient.getInstance().requestValidate(wrapper, cachePayInfo, billingFlow.getPaySdkVersion(), wrapper.getProductType());
        }
    }

    final void doConsumeFlow(BaseConsumeFlow<T> consumeFlow, BasePurchaseWrapper<T> wrapper, int retryCount, boolean fromPlay) {
        // The retry count and launch flag go into ConsumeRetryCallback along with this flow, so
        // the consume outcome can be routed back here.
        consumeFlow.consume(wrapper, wrapper.getProductType(), new ConsumeRetryCallback(this, wrapper, retryCount, consumeFlow, fromPlay));
    }

    /**
     * Synchronized because the chains finish independently, and only the call that brings the
     * counter to zero acts. With three purchases finishing with 0, 100, 0, the third call sees
     * remaining 0, finds the 100 and posts false; if all three are 0 it posts true.
     */
    final synchronized void notifyComplete(int code) {
        resultList.add(code);
        int remaining = taskCount.decrementAndGet();
        LogUtil.e("remaining:" + remaining);
        if (remaining <= 0) {
            if (billingFlow.purchaseCallback != null) {
                if (launchPay) {
                    boolean complete = true;
                    for (Integer result : resultList) {
                        if (result != 0) {
                            complete = false;
                            break;
                        }
                    }
                    callbackOnUiThread(complete);
                }
            }
            // A set restoreFlow means a restore worker may be waiting in processRestore for this
            // signal.
            if (restoreFlow != null) {
                billingFlow.processNext();
            }
        }
    }

    private void callbackOnUiThread(boolean completeSuccess){
        BillingManager.getInstance().getMainHandler().post(new ValidateResultTask(this, completeSuccess));
    }

    private class ValidateErrorConsumer implements Consumer<Throwable> {
        @Override
        public void accept(Throwable throwable) throws Exception {
            // Reached when an error from the request or the mapping gets past the retry policy;
            // the purchase then counts as failed.
            notifyComplete(100);
            BillingReporter.reportInfo(throwable);
        }
    }

    private class ValidateResultConsumer implements Consumer<SdkHttpResult> {
        private BasePurchaseWrapper<T> wrapper;
        private boolean launchPay;

        private ValidateResultConsumer(BasePurchaseWrapper<T> wrapper, boolean launchPay) {
            this.wrapper = wrapper;
            this.launchPay = launchPay;
        }

        @Override
        public void accept(SdkHttpResult sdkHttpResult) throws Exception {
            if (sdkHttpResult.isSuccess()) {
                String rspData = String.valueOf(sdkHttpResult.getRspData());
                String jsonString = TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, "UTF-8");
                BillingHttpResult billingResult = GsonUtil.fromJsonStr(jsonString, BillingHttpResult.class);
                if (billingResult == null) {
                    notifyComplete(100);
                    BillingReporter.reportInfo(new Throwable("Validate Failed: BillingHttpResult is null"));
                    return;
                }
                // Statuses 1, 2 and 4 go on to consumption, and only 1 also reports the paid
                // amount. Status 3 is reported as a verification timeout. Every other status
                // counts as failure 100, as does an undecodable body.
                switch (billingResult.getStatus()) {
                    case 1:
                    case 2:
                    case 4:
                        if (billingResult.getStatus() == 1){
                            PayInfo payInfo = wrapper.getPayInfo();
                            BillingReporter.reportPay(payInfo != null ? payInfo.getGoodsAmount() : "");
                        }
                        BaseConsumeFlow<T> consumeFlow = billingFlow.createConsumeFlow();
                        doConsumeFlow(consumeFlow, wrapper, 0, launchPay);
                        break;
                    case 3:
                        BillingReporter.reportInfo("verifyTimeout", Collections.emptyMap());
                        notifyComplete(100);
                        break;
                    default:
                        notifyComplete(100);
                }

            } else {
                BillingReporter.reportInfo(new Throwable("Validate Failed: BillingHttpResult is null or response failed"));
                notifyComplete(100);
            }
        }
    }
}
