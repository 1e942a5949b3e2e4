package com.ixriza.sdk.component.preload.http;

/**
 * Makes one HttpStreamSource for each download.
 */
public interface StreamSourceFactory {

    HttpStreamSource create();
}
