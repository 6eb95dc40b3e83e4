/*
 * Holds fixed limits for one request; getTimeoutMs derives each attempt's timeout by compounding
 * the base timeout.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Timeout and retries of one request: each retry waits timeoutMs grown by the backoff factor.
 */
public class RetryPolicy {
    private final int timeoutMs;
    private final int maxRetries;
    private final float backoff;

    public RetryPolicy() {
        this(2500, 1, 1.0F);
    }

    public RetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /** The timeout of the given attempt, 0 being the first. */
    public int getTimeoutMs(int attempt) {
        int timeout = timeoutMs;
        for (int i = 0; i < attempt; i++) {
            // Each step adds timeout times backoff, truncated to an int: with the defaults 2500
            // and 1.0, attempts 0, 1 and 2 give 2500, 5000 and 10000 ms.
            timeout += (int) (timeout * backoff);
        }
        return timeout;
    }
}
