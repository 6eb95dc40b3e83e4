/*
 * A single callback invoked when a paged list needs its next page.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Asked by {@link BaseRecyclerAdapter} for the next page: reload is true when the user taps the
 * failed footer to try the same page again.
 */
public interface OnLoadMoreListener {
    void onLoadMore(boolean reload);
}
