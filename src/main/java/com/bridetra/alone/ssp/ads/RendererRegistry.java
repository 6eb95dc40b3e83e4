/*
 * Keeps renderers in insertion order so that an ad's index stays stable: indexOf scans from the
 * front, and get turns an out-of-range index into null instead of throwing.
 */
package com.bridetra.alone.ssp.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The native placer's renderers, in the order they were added; an ad's index is that of the first
 * renderer that supports it.
 */
public class RendererRegistry {
    private final List<AdRenderer> renderers = new ArrayList<>();

    /** The index of the first renderer for the ad, or -1 when none supports it. */
    public int indexOf(NativeAd ad) {
        for (int i = 0; i < renderers.size(); i++) {
            // The first match wins, so a renderer added earlier shadows a later one that supports
            // the same ad.
            if (renderers.get(i).supports(ad)) {
                return i;
            }
        }
        return -1;
    }

    /** The renderer at the index, or null. */
    public AdRenderer get(int index) {
        return index >= 0 && index < renderers.size() ? renderers.get(index) : null;
    }

    public void add(AdRenderer renderer) {
        renderers.add(renderer);
    }

    public List<AdRenderer> getAll() {
        // Returns the live list itself, so a change made through it shows up in indexOf and size.
        return renderers;
    }

    public int size() {
        return renderers.size();
    }
}
