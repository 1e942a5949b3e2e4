package com.ixriza.sdk.social.web.model;

/**
 * A pending file choice: the MIME type asked for and the storage permission's messages.
 */
public class ChooseWrapper {
    private String type;
    private String requestMsg;
    private String deniedMsg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public String getDeniedMsg() {
        return deniedMsg;
    }

    public void setDeniedMsg(String deniedMsg) {
        this.deniedMsg = deniedMsg;
    }
}
