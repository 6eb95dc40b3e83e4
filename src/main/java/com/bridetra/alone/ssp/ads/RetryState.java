/*
 * Mutable pair of a retry count and a millisecond timestamp with plain accessors; both fields are
 * declared below the methods and start at zero.
 */
package com.bridetra.alone.ssp.ads;

public class RetryState {


    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimestamp(long currentTimeMillis) {
        this.timestamp = currentTimeMillis;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private long timestamp;
    private int retryCount;
}
