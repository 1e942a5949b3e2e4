package com.ixriza.sdk.component.logger;

/**
 * A stored log row, known by its id only. -1 means it has no row.
 */
public class LogBean {

    public long id = -1;
}
