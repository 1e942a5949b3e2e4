package com.ixriza.ctk.http;

import java.io.IOException;

/**
 * The last I/O failure of FastIpRetryInterceptor, unchecked because Interceptor.intercept there
 * declares none. Reporters store the event on it, as on any failure that is not the server's
 * answer.
 */
public class HttpStatusException extends RuntimeException {

    public HttpStatusException(IOException cause) {
        super(cause);
    }
}
