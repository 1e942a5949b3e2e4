/*
 * Works as an RxJava mapping step. It stores the wrapper's pay info, serialized as order-cache
 * JSON, under the incoming string key through the billing flow, then passes that same string on
 * unchanged.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.OrderCache;

import io.reactivex.functions.Function;

class CachePayInfoFunction implements Function<String, Object> {
    private final BillingValidateFlow flow;
    private final BasePurchaseWrapper wrapper;

    CachePayInfoFunction(BillingValidateFlow billingValidateFlow, BasePurchaseWrapper wrapper) {
        this.flow = billingValidateFlow;
        this.wrapper = wrapper;
    }

    @Override
    public Object apply(String s) throws Exception {
        flow.billingFlow.saveCache(s, OrderCache.toJson(wrapper.getPayInfo()));
        return s;
    }
}
