/*
 * Single-method callback; BrideTraAdSDK implements it by switching to the other platform.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Asked by an ad provider that failed on its first attempt, instead of failing: the receiver may
 * try the request again with another platform. The tag names the platform that failed.
 */
public interface AdRetryListener {
    void onRetry(String platformTag);
}
