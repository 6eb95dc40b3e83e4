/*
 * A mutable holder with no logic of its own. Callers set the limit and period, then keep count and
 * startTime current as shows happen.
 */
package com.bridetra.alone.ssp.ads;

/**
 * One ad unit's show limit and how far it is used: at most limit shows per period seconds (no
 * limit when limit is 0), count shows since startTime.
 */
public class TradPlusAdFrequency {
    /**
     * For example, limit 3 with period 3600 allows three shows per hour, and 0 removes the cap.
     */
    private int limit;
    private long period;
    private int count;
    private long startTime;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
