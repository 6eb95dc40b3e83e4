/*
 * Pairs an item with its creation time from SystemClock.uptimeMillis, which AdPreloader uses for
 * expiry.
 */
package com.bridetra.alone.ssp.ads;

import android.os.SystemClock;

import androidx.annotation.NonNull;

class TimedEntry<T> {

    @NonNull
    final T item;
    long timestamp;

    TimedEntry(@NonNull T item) {
        this.item = item;
        timestamp = SystemClock.uptimeMillis();
    }
}
