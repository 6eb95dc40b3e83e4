/*
 * Holds the log-message callback type that the native placer's parts share.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The native placer's parts share its listener for log messages.
 */
public class AdPlacer {
    public interface MessageListener {
        void onMessage(String message);
    }
}
