package com.ixriza.sdk.component.logger;

/**
 * Level of a log entry. LoggerDao stores it by name(), so a stored name must stay a constant here.
 */
public enum Priority {
    FATAL,
    ERROR,
    INFO
}
