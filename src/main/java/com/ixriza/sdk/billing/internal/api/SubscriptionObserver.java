/*
 * Passes the result of a subscription query to the caller's callback. On success the data is
 * parsed with Gson into a list of subscription infos and passed with true. A failed request or a
 * parse exception reports false with null. A null callback drops every result.
 */
package com.ixriza.sdk.billing.internal.api;

import com.google.gson.Gson;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.SubscriptionInfo;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.util.List;

class SubscriptionObserver extends SdkHttpResultObserver {
    private final BillingApiClient owner;
    private final IxriZaPayment.SubscriptionsCallback callback;

    SubscriptionObserver(BillingApiClient owner, boolean isInterceptFailedRsp, IxriZaPayment.SubscriptionsCallback callback) {
        super(isInterceptFailedRsp);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected void onFailed(Throwable e) {
        if (callback != null) {
            callback.onSubscribedList(false, null);
        }
    }

    @Override
    protected void onSuccess(String rspData) throws Exception {
        try {
            Gson gson = new Gson();
            // The subclass token keeps the generic element type at runtime. A null data string
            // makes Gson return null, which is delivered as success with a null list.
            List<SubscriptionInfo> subs = gson.fromJson(rspData, new SubscriptionListType(this).getType());
            if (callback != null) {
                callback.onSubscribedList(true, subs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSubscribedList(false, null);
            }
        }
    }
}
