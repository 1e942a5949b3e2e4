package com.ixriza.sdk.social.web.model;

/**
 * Params of the page's native local storage calls.
 */
public class LocalStorageWrapper {
    private String key;
    private String item;

    public String getKey() {
        return key;
    }

    public String getItem() {
        return item;
    }
}
