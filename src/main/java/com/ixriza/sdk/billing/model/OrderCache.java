package com.ixriza.sdk.billing.model;

import com.ixriza.sdk.core.util.GsonUtil;

/**
 * The cached form of an order, read back with GsonUtil.fromJsonStr(json, PayInfo.class).
 */
public class OrderCache {

    public static String toJson(PayInfo payInfo) {
        return GsonUtil.toJsonStr(payInfo);
    }
}
