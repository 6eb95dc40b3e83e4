/*
 * Single-method callback that reports whether every slot of a unit loaded.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Told by InterstitialManager once the slots of a unit have all settled, with whether the load
 * succeeded.
 */
public interface AdLoadCallback {
    void onLoadResult(boolean allReady, String unitId);
}
