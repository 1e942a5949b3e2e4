package com.ixriza.sdk.component.preload.http;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * One HTTP download: open the url, read the body from getStream, then close.
 */
public interface HttpStreamSource {

    /**
     * Sends the request. A failed request or an unsuccessful response throws.
     */
    void open(String url) throws IOException;

    /**
     * The response body. Only valid after open and until close.
     */
    BufferedInputStream getStream() throws IOException;

    /**
     * Releases the response. Safe to call when open failed or was never called.
     */
    void close();
}
