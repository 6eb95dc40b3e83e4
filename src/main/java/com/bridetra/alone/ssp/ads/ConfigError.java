/*
 * A checked exception for failed ad-server calls; the constructor takes only a message and leaves
 * networkResponse null.
 */
package com.bridetra.alone.ssp.ads;

/**
 * A failed ad-server request. networkResponse is the server's answer, or null when none came.
 */
public class ConfigError extends Exception {
    public NetworkResponse networkResponse;

    public ConfigError(String message) {
        super(message);
    }
}
