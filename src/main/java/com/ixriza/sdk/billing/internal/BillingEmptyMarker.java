/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixriza.sdk.billing.internal;

class BillingEmptyMarker {

}
