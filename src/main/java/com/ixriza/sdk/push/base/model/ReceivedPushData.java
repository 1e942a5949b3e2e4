package com.ixriza.sdk.push.base.model;

/**
 * One push message as it arrived, for PushNotificationManager.notify.
 */
public class ReceivedPushData {

    private final String title;
    private final String u;
    private final int notifyId;
    private final PushInfo pushInfo;

    /**
     * @param title    the text the notification shows
     * @param u        the raw "u" payload (JSON with custom, pushImage and msginfo), may be null
     * @param notifyId the notification's id; a push with the id of one still shown replaces it
     */
    public ReceivedPushData(String title, String u, int notifyId) {
        this.title = title;
        this.u = u;
        this.notifyId = notifyId;
        this.pushInfo = PushInfo.fromU(u);
    }

    public String getTitle() {
        return title;
    }

    public String getU() {
        return u;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * The parsed "u", or null when there is none.
     */
    public PushInfo getPushInfo() {
        return pushInfo;
    }
}
