package com.ixriza.sdk.component.logger.network;

import com.ixriza.sdk.component.logger.exception.NetworkException;

import java.util.Map;

/**
 * Sends a batch of logs to the log server.
 */
public interface LogPusher {

    /**
     * Blocks until the server has answered; throws NetworkException when the logs were not taken.
     */
    void push(String url, String logJson, Map<String, String> header) throws NetworkException;
}
