package com.ixriza.sdk.component.logger.exception;

/**
 * A log push that did not reach the server or was refused by it.
 */
public class NetworkException extends RuntimeException {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
