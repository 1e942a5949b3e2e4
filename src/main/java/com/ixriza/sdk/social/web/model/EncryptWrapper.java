package com.ixriza.sdk.social.web.model;

/**
 * Params of aesEncrypt ({"orignalString"}) and aesDecrypt ({"encryedString"}), spelt as the pages
 * send them.
 */
public class EncryptWrapper {
    private String orignalString;
    private String encryedString;

    public String getOrignalString() {
        return orignalString;
    }

    public String getEncryedString() {
        return encryedString;
    }
}
