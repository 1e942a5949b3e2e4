package com.ixriza.sdk.billing.model;

import com.google.gson.annotations.SerializedName;

/**
 * The billing server's answer to a validation (rspdata): status 1 delivered, 2 and 4 already
 * handled (to be consumed as well), 3 timed out.
 */
public class BillingHttpResult {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
