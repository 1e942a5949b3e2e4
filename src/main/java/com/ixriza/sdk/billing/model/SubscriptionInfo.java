package com.ixriza.sdk.billing.model;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription of the player as the billing server lists it (querySubs). The game reads none
 * of its fields yet.
 */
public class SubscriptionInfo {

    @SerializedName("productId")
    private String productId;

    @SerializedName("status")
    private int status;

    @SerializedName("expiresTime")
    private long expiresTime;
}
