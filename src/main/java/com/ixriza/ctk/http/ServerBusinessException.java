package com.ixriza.ctk.http;

/**
 * The server answered, but with a code other than 0; or the answer could not be read
 * (LOCAL_ERROR_CODE). Reporters drop a live event on this error instead of storing it.
 */
public class ServerBusinessException extends Exception {

    public static final int LOCAL_ERROR_CODE = -1;

    private final int errorCode;

    public ServerBusinessException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
