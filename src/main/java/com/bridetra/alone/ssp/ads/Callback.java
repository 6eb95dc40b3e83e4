/*
 * Single-method hook that is invoked when an operation finishes.
 */
package com.bridetra.alone.ssp.ads;

public interface Callback {

    void onFinished();
}
