/*
 * Holds the string constant that names a Google billing configuration error.
 */
package com.ixriza.sdk.billing;

public class BillingConfigErrors {
    public static final String GOOGLE_CONFIG_ERROR = "GoogleConfigError";
}
