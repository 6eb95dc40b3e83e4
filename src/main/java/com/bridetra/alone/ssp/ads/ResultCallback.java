/*
 * Callback interface that passes a single int result to onResult.
 */
package com.bridetra.alone.ssp.ads;

public interface ResultCallback {
    void onResult(int result);
}
