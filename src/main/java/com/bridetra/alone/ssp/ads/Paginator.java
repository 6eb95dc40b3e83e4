/*
 * Abstract paging state whose subclass decides how a ConfigError is handled; hasMore is true while
 * position is below total.
 */
package com.bridetra.alone.ssp.ads;

public abstract class Paginator {

    protected int total;

    protected int pageCount;

    protected int pageSize;

    protected int position;

    protected int pageStart;

    public int getPageStart() {
        return pageStart;
    }

    public abstract void handleError(ConfigError error) throws ConfigError;

    public int getPosition() {
        return position;
    }

    public boolean hasMore() {
        return position < total;
    }
}
