package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's log levels (com.adjust.sdk:adjust-android is not served here).
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
