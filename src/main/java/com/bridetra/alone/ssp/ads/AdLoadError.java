/*
 * Adds the server's reason and retry delay to the message that ConfigError carries.
 */
package com.bridetra.alone.ssp.ads;

/**
 * An ad-server answer that says why no ad came, with the time after which to ask again.
 */
public class AdLoadError extends ConfigError {

    public enum Reason {
        WARMING_UP,
        NO_FILL
    }

    private final Reason reason;
    /**
     * This is a boxed Integer, so it is null when the creator passes no refresh time.
     */
    private final Integer refreshTimeMillis;

    public AdLoadError(String message, Reason reason, Integer refreshTimeMillis) {
        super(message);
        this.reason = reason;
        this.refreshTimeMillis = refreshTimeMillis;
    }

    public Reason getReason() {
        return reason;
    }

    public Integer getRefreshTimeMillis() {
        return refreshTimeMillis;
    }
}
