package com.ixriza.sdk.component.preload;

/**
 * Receives the preload failures, set through SonicConfig.SonicConfigBuilder.setEventProvider.
 */
public interface EventReportProvider {

    /**
     * @param where     the method that failed
     * @param what      the url or text it worked on
     * @param exception the stack trace
     */
    void report(String where, String what, String exception);
}
