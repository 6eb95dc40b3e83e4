/*
 * One process-wide instance keeps keys of the form type, colon, id, so one id counts separately
 * for each AdType. For example, BANNER with id 5 is stored as BANNER:5. Both methods lock the
 * instance, so threads may call them concurrently.
 */
package com.bridetra.alone.ssp.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, for the life of the process, which network ids an adapter has already initialised
 * its SDK with, per kind of ad.
 */
public class AdapterInitTracker {
    private static final AdapterInitTracker INSTANCE = new AdapterInitTracker();
    private final Set<String> initialized = new HashSet<>();

    public enum AdType {
        BANNER, INTERSTITIAL, SHARE
    }

    public static AdapterInitTracker getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized(String id, AdType type) {
        return initialized.contains(type + ":" + id);
    }

    public synchronized void markInitialized(String id, AdType type) {
        initialized.add(type + ":" + id);
    }
}
