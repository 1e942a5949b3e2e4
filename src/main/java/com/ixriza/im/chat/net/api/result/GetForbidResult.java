package com.ixriza.im.chat.net.api.result;

/**
 * Mute status of the user: 0 may speak, otherwise muted.
 */
public class GetForbidResult {
    public int status;
}
