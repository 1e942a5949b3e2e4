package com.ixriza.sdk.social.web.model;

/**
 * Params of saveImage: an http(s) address or base64 picture data.
 */
public class ImageWrapper {
    private String uri;

    public String getUri() {
        return uri;
    }
}
