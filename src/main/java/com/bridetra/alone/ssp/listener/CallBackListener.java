/*
 * Base for rewarded video callbacks: subclasses implement the four outcomes, and onFailed turns a
 * numeric code into onFailMsg.
 */
package com.bridetra.alone.ssp.listener;

/**
 * Outcome of a rewarded video: ready (cached), completed (reward earned), onClick(1) closed,
 * onClick(2) clicked, or a failure. The providers set hadReturned and hadRetry as on
 * TimeOutListener.
 */
public abstract class CallBackListener {
    /**
     * Both flags start false and nothing here resets them, so a reused listener keeps the values
     * from its last request.
     */
    public boolean hadReturned;
    public boolean hadRetry;

    public abstract void onReady();

    public abstract void onFailMsg(String message);

    public abstract void onComplete();

    public abstract void onClick(int state);

    /** A failure reported by code (11004 timeout) reaches the caller as a failure message. */
    public void onFailed(int code) {
        onFailMsg(String.valueOf(code));
    }
}
