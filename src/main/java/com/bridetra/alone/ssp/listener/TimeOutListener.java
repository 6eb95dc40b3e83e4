/*
 * Abstract base that callers extend for each request; the two public flags are shared with the
 * providers that deliver its results.
 */
package com.bridetra.alone.ssp.listener;

/**
 * Outcome of a splash, banner, interstitial or native ad. The providers set hadReturned once the
 * first result was delivered and hadRetry once a retry on another platform was asked for.
 */
public abstract class TimeOutListener {
    /**
     * Both start false, and nothing here clears them.
     */
    public boolean hadReturned;
    public boolean hadRetry;

    public abstract void onSuccess(String content);

    /** 10004 no ad, 10020/10030/10040/10050 no key, 11004 timeout. */
    public abstract void onFailed(int code);

    /** 1 closed, 2 clicked. */
    public abstract void onClick(int status);
}
