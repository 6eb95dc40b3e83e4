/*
 * Describes where ads sit in a list as fixed positions plus a repeat interval.
 */
package com.bridetra.alone.ssp.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a list shows native ads: PlacementData places them at the fixed positions, then every
 * repeat interval after the last of them (Integer.MAX_VALUE: no repeat).
 */
public class AdPositioning {
    public static class Config {
        private final List<Integer> fixedPositions;
        private final int repeatInterval;

        public Config(List<Integer> fixedPositions, int repeatInterval) {
            // Copies the caller's list, so later changes to it do not move the ads; a null list
            // throws NullPointerException.
            this.fixedPositions = new ArrayList<>(fixedPositions);
            this.repeatInterval = repeatInterval;
        }

        public List<Integer> getFixedPositions() {
            return fixedPositions;
        }

        public int getRepeatInterval() {
            return repeatInterval;
        }
    }
}
