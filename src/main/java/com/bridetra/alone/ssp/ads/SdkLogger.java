/*
 * Holds one process-wide log level in a static field; it is INFO until setLogLevel replaces it.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The SDK's log level, as a host names it (AdsSdkBase.setLogLevel takes the name of a LogLevel).
 */
public class SdkLogger {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR, NONE
    }

    private static LogLevel logLevel = LogLevel.INFO;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
