/*
 * Creates the subscription query call when IxriZaHttp asks for it. It posts the stored parameter
 * map, as an encoded body, through the service of the owner client.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import java.util.Map;

class SubscriptionQueryGenerator implements IAsyncObservableGenerator<SdkHttpResult> {
    private final Map params;
    private final BillingApiClient owner;

    SubscriptionQueryGenerator(BillingApiClient owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public Observable<SdkHttpResult> generateObservable() {
        return owner.apiService.querySubs(RequestBodyFactory.createEncodedBody(params));
    }
}
