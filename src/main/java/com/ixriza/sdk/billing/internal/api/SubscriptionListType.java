/*
 * A Gson type-token subclass whose getType yields List<SubscriptionInfo>, used to parse
 * subscription query responses.
 */
package com.ixriza.sdk.billing.internal.api;

import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.model.SubscriptionInfo;

import java.util.List;

class SubscriptionListType extends TypeToken<List<SubscriptionInfo>> {
    private final SubscriptionObserver observer;

    SubscriptionListType(SubscriptionObserver observer) {
        this.observer = observer;
    }
}
