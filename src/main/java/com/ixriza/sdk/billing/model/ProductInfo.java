package com.ixriza.sdk.billing.model;

/**
 * A store product as the game shows it.
 */
public class ProductInfo {

    private final String currency;
    private final String displayPrice;
    private final String price;
    private final String productId;
    private final String title;
    private final int type;

    /**
     * @param displayPrice the store's formatted price, e.g. "$4.99"
     * @param price        the amount with two decimals, e.g. "4.99"
     * @param type         0 one-time product, 1 subscription
     */
    public ProductInfo(String currency, String displayPrice, String price, String productId, String title, int type) {
        this.currency = currency;
        this.displayPrice = displayPrice;
        this.price = price;
        this.productId = productId;
        this.title = title;
        this.type = type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
