package com.ixriza.im.chat.net.api.result;

/**
 * Answer of the blacklist request; the callers read nothing from it.
 */
public class GetBlackResult {
}
