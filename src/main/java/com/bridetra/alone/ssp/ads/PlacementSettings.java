/*
 * Holds one immutable count, fixedItemLength, set once at construction and read only through its
 * getter.
 */
package com.bridetra.alone.ssp.ads;

/**
 * A placement's settings for AdPreloader: how many native ads it loads at most.
 */
public class PlacementSettings {
    private final int fixedItemLength;

    public PlacementSettings(int fixedItemLength) {
        this.fixedItemLength = fixedItemLength;
    }

    public int getFixedItemLength() {
        return fixedItemLength;
    }
}
