package com.ixriza.sdk.social.web.model;

/**
 * Params of the open-link calls.
 */
public class LinkWrapper {
    private String link;

    public String getLink() {
        return link;
    }
}
