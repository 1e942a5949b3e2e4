/*
 * Finds purchases that were paid but not consumed, attaches each one's cached pay info, reports
 * it, and hands the whole list to a BillingValidateFlow. Subclasses supply only the backend query.
 * The return value of execute tells BaseBillingFlow whether to wait for validation to finish.
 */
package com.ixriza.sdk.billing.internal;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.repository.PayCacheRepository;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseRestoreFlow<T> {
    protected BaseBillingFlow billingFlow;
    protected boolean launchPay;
    protected PayInfo currentPayInfo;

    public BaseRestoreFlow(BaseBillingFlow billingFlow, PayInfo currentPayInfo, boolean launchPay) {
        this.billingFlow = billingFlow;
        this.currentPayInfo = currentPayInfo;
        this.launchPay = launchPay;
    }

    @WorkerThread
    boolean execute() {
        // Validation starts even when this list is null or empty, because validate then handles a
        // purchase launch with nothing to restore.
        List<BasePurchaseWrapper<T>> restores = queryUnConsumedPurchases();
        boolean hasSend = false;
        if (restores != null && restores.size() > 0) {
            hasSend = true;
            for (BasePurchaseWrapper<T> wrapper : restores) {
                // The cache is keyed by order id; if parsing yields null, the wrapper's getPayInfo
                // falls back to the empty pay info.
                PayInfo payInfo = GsonUtil.fromJsonStr(PayCacheRepository.getInstance().query(wrapper.getOrderId()), PayInfo.class);
                wrapper.setPayInfo(payInfo);
                report(wrapper.getOrderId(), payInfo);
            }
        }
        BillingValidateFlow<T> validateFlow = billingFlow.createValidateFlow(this);
        validateFlow.validate(restores, currentPayInfo, launchPay);
        // True only when at least one purchase was found, that is, when validation tasks were
        // started that will later call processNext.
        return hasSend;
    }

    /**
     * 查询未消耗的付款信息
     */
    abstract List<BasePurchaseWrapper<T>> queryUnConsumedPurchases();

    private void report(String orderId, PayInfo payInfo){
        Map<String, Object> paramsData = new HashMap<>();

        paramsData.put("transactionsn", orderId);

        if (payInfo != null){
            paramsData.put("paychannel",payInfo.getPayChannel());
            paramsData.put("gameorderid",payInfo.getGameOrderSn());
            paramsData.put("goodid",payInfo.getGoodsId());
            paramsData.put("goodamount",payInfo.getGoodsAmount());
            paramsData.put("productid",payInfo.getProductId());
            paramsData.put("paidamount",payInfo.getPaidAmount());
        }else{
            paramsData.put("paychannel","");
            paramsData.put("gameorderid","");
            paramsData.put("goodid","");
            paramsData.put("goodamount","");
            paramsData.put("productid","");
            paramsData.put("paidamount","");
        }

        BillingReporter.reportKafka("replenishmentpay", paramsData, payInfo);
    }
}
