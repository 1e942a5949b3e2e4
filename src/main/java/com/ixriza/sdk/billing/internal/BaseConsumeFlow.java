package com.ixriza.sdk.billing.internal;

/**
 * 消耗流程: marks a validated purchase as delivered at the store, so that it is not restored again.
 */
abstract class BaseConsumeFlow<T> {

    /**
     * @param productType 0 for a one-time product, 1 for a subscription
     */
    abstract void consume(BasePurchaseWrapper<T> wrapper, int productType, ConsumeCallback callback);
}
