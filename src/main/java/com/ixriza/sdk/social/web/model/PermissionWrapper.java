package com.ixriza.sdk.social.web.model;

/**
 * Params of the permission calls: the Android permissions asked for, the reason shown before
 * asking and the message shown after a refusal.
 */
public class PermissionWrapper {
    private String[] permissions;
    private String requestMsg;
    private String deniedMsg;

    public boolean isPermissionsEmpty() {
        return permissions == null || permissions.length == 0;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public String getDeniedMsg() {
        return deniedMsg;
    }
}
