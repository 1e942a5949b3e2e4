/*
 * Value key pairing a product id with a product type code. Two keys are equal when both fields
 * match, and two null ids count as equal.
 */
package com.ixriza.sdk.billing.internal;

class SkuDetailsWrapper {

    String productId;

    int productType;

    public SkuDetailsWrapper(String productId, int productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals this class.
        if (o == null || SkuDetailsWrapper.class != o.getClass()) {
            return false;
        }
        SkuDetailsWrapper that = (SkuDetailsWrapper) o;

        if (productType != that.productType) {
            return false;
        }
        return productId != null ? productId.equals(that.productId)
                : that.productId == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields to stay consistent with equals; a null id contributes 0, so (null,
        // 1) hashes to 31 * 0 + 1 = 1.
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + productType;
        return result;
    }
}
