package com.ixriza.sdk.push.base;

import java.util.Map;

/**
 * The game's handler for a tapped push whose action is neither a social one nor "IM"
 * (PushManager.registerDidReceiveMessageCallback).
 */
public interface PushCallback {

    /**
     * @param content the push's data, a JSON object read into a map
     */
    void onHandlePush(String action, Map<String, Object> content);
}
