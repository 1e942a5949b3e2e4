package com.ixriza.im.chat.net.api.result;

import java.util.List;

/**
 * Users whose data must be removed (GDPR), as of updateTime.
 */
public class GdprUserListResult {
    public List<String> uidList;
    public long updateTime;
}
