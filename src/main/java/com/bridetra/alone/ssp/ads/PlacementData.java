/*
 * Tracks where ads go in a list that mixes content items and ads, using two sets of parallel
 * sorted arrays that each hold at most 50 entries. Open slots pair a slotValue, counted in content
 * items only, with a slotPosition in the mixed list. Placed ads pair an adId, which is the
 * slotValue they filled, with an adPosition and the NativeAd. insertAd moves an entry from the
 * slots to the ads and bumps later positions, removeRange moves ads back into slots, and shiftUp
 * and shiftDown move entries by one. Lookups use binary search, so each int array must stay
 * ascending over its used prefix.
 */
package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class PlacementData {

    public static final int NO_POSITION = -1;
    @NonNull
    private final int[] slotValues;
    @NonNull
    private final int[] slotPositions;
    private int slotCount;
    @NonNull
    private final int[] adIds;
    @NonNull
    private final int[] adPositions;
    @NonNull
    private final NativeAd[] ads;
    private int adCount;

    private PlacementData(@NonNull int[] positions) {
        slotValues = new int[50];
        slotPositions = new int[50];

        slotCount = 0;

        adIds = new int[50];
        adPositions = new int[50];
        ads = new NativeAd[50];

        adCount = 0;

        // Positions past the 50th are dropped. Values equal positions here because no ads are
        // placed yet.
        slotCount = Math.min(positions.length, 50);

        System.arraycopy(positions, 0, slotPositions, 0, slotCount);
        System.arraycopy(positions, 0, slotValues, 0, slotCount);
        logState("new PlacementData");
    }

    /**
     * @param a    the sorted array to search
     * @param size the number of used entries in a
     * @param key  the value to search for
     * @return the index of the first occurrence of key, or the insertion point if key is absent
     */
    private static int findFirst(int[] a, int size, int key) {
        // Example: for a = [2, 4, 4, 7] and key 4, the search lands on index 1, the walk back
        // stops at index 0, and 1 is returned. Key 5 returns the insertion point 3.
        int dupeIndex = binarySearch(a, 0, size, key);
        if (dupeIndex < 0) {
            return ~dupeIndex;
        }
        int v = a[dupeIndex];
        while (dupeIndex >= 0 && a[dupeIndex] == v) {
            dupeIndex--;
        }
        dupeIndex = dupeIndex + 1;

        return dupeIndex;
    }

    private static int binarySearch(final int[] a, final int fromIndex,
                                    final int toIndex, final int key) {

        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = a[mid];

            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return ~low; // key not found.
    }

    @NonNull
    static PlacementData empty() {
        return new PlacementData(new int[0]);
    }

    @NonNull
    static PlacementData fromConfig(@NonNull AdPositioning.Config config) {
        List<Integer> fixedPositions = config.getFixedPositions();
        int repeatInterval = config.getRepeatInterval();
        // without a repeat interval only the fixed positions are used
        int size = repeatInterval == Integer.MAX_VALUE
                ? fixedPositions.size()
                : 50;
        int pos = 0;
        int[] positions = new int[size];

        int i = 0;
        // Because i++ runs before the right side, each fixed position is stored minus its index.
        // Fixed [2, 5] gives [2, 4], so the second slot moves back up to 5 once an ad lands at 2.
        // A repeat interval of 3 then continues 7, 10, 13 and so on, up to 50 entries.
        for (Integer position : fixedPositions) {
            positions[i++] = pos = position - i + 1;
        }

        for (; i < size; i++) {
            positions[i] = pos += repeatInterval;
        }
        return new PlacementData(positions);
    }

    /**
     * @param a    the sorted array to search
     * @param size the number of used entries in a
     * @param key  the value to search for
     * @return the index after the last occurrence of key, or the insertion point if key is absent
     */
    private static int findEnd(int[] a, int size, int key) {
        // Example: for a = [2, 4, 4, 7], key 4 returns 3, just past the run of 4s, and key 5
        // returns the insertion point 3.
        int dupeIndex = binarySearch(a, 0, size, key);
        if (dupeIndex < 0) {
            return ~dupeIndex;
        }
        int v = a[dupeIndex];
        while (dupeIndex < size && a[dupeIndex] == v) {
            dupeIndex++;
        }

        return dupeIndex;
    }

    /**
     * index is 1-based and writes both arrays at index - 1; an index of 50 or more is ignored.
     * slotCount becomes index only when it was 0.
     */
    public void setFixedPosition(int index, int position) {
        if (index < slotPositions.length) {
            slotPositions[index - 1] = position;
            slotValues[index - 1] = position;
        }
        if (slotCount == 0) {
            slotCount = index;
        }
        LogUtil.logDebug("addFixedPositionByRefresh mDesiredCount = " + slotCount);
        logState("addFixedPositionByRefresh");
    }

    void insertAd(int position, NativeAd ad) {

        // position must exactly match an open slot position; otherwise nothing changes.
        int slotIndex = findFirst(slotPositions, slotCount, position);
        if (slotIndex == slotCount
                || slotPositions[slotIndex] != position) {
            LogUtil.logError("Attempted to insert an ad at an invalid position");
            return;
        }

        // Trace: with slot positions and values both [2, 4], insertAd(2, ad) records ad id 2 at
        // position 2 and drops the first slot. The remaining slot's position goes from 4 to 5
        // while its value stays 4. slotCount + adCount is unchanged.
        int slotOffset = slotValues[slotIndex];
        // findEnd places the new ad after any ads with the same id, which keeps adIds ascending.
        int adIdIndex = findEnd(adIds, adCount, slotOffset);
        if (adIdIndex < adCount) {
            int numToShift = adCount - adIdIndex;
            System.arraycopy(adIds, adIdIndex, adIds, adIdIndex + 1, numToShift);
            System.arraycopy(adPositions, adIdIndex, adPositions, adIdIndex + 1, numToShift);
            System.arraycopy(ads, adIdIndex, ads, adIdIndex + 1, numToShift);
        }
        // add the ad into place
        adIds[adIdIndex] = slotOffset;
        adPositions[adIdIndex] = position;
        ads[adIdIndex] = ad;

        adCount++;

        // remove the inserted entry (by shifting subsequent entries back one)
        int shiftLen = slotCount - slotIndex - 1;
        System.arraycopy(slotPositions, slotIndex + 1, slotPositions, slotIndex, shiftLen);
        System.arraycopy(slotValues, slotIndex + 1, slotValues, slotIndex, shiftLen);
        slotCount--;

        // increment all subsequent entries in the tables
        for (int i = slotIndex; i < slotCount; i++) {
            slotPositions[i]++;
        }
        for (int i = adIdIndex + 1; i < adCount; i++) {
            adPositions[i]++;
        }
    }

    public void logState(String when) {
    }

    boolean containsPosition(int position) {
        return binarySearch(slotPositions, 0, slotCount, position) >= 0;
    }

    int findPositionFrom(int position) {
        // Returns the first slot position strictly after position. For slots [5, 9], starting from
        // 4 gives 5, from 5 gives 9, and from 9 gives NO_POSITION.
        int index = findEnd(slotPositions, slotCount, position);
        if (index == slotCount) {
            return NO_POSITION;
        }
        return slotPositions[index];
    }

    int removeRange(final int startPosition, final int endPosition) {
        // let's remove all of the ads in the range and adjust other entries accordingly
        int[] removedAdIds = new int[adCount];
        int[] removedAdPositions = new int[adCount];
        int numRemoved = 0, newPos, store = 0;
        int id, pos;
        // Ads in [startPosition, endPosition) are destroyed and recorded, each position lowered by
        // the number removed before it. The surviving ads are compacted to the left and lowered by
        // the same count.
        for (int cursor = 0; cursor < adCount; cursor++) {
            id = adIds[cursor];
            pos = adPositions[cursor];
            if (startPosition <= pos && pos < endPosition) {
                removedAdIds[numRemoved] = id;
                removedAdPositions[numRemoved] = pos - numRemoved;
                ads[cursor].destroy();
                ads[cursor] = null;
                numRemoved++;
            } else {
                if (numRemoved > 0) {
                    adIds[cursor - numRemoved] = id;
                    adPositions[cursor - numRemoved] = pos - numRemoved;
                    ads[cursor - numRemoved] = ads[cursor];
                }
            }
        }

        if (numRemoved == 0) {
            return 0;
        }

        // The freed ids return to the slots at the first removed position, and later slots shift
        // right and move numRemoved places earlier. Continuing the insertAd trace, removeRange(0,
        // 3) restores slot positions and values to [2, 4].
        int firstInsertIndex = findFirst(slotPositions, slotCount, removedAdPositions[0]);
        for (int i = slotCount - 1; i >= firstInsertIndex; i--) {
            newPos = i + numRemoved;
            slotValues[newPos] = slotValues[i];
            slotPositions[newPos] = slotPositions[i] - numRemoved;
        }
        for (; store < numRemoved; store++) {
            newPos = firstInsertIndex + store;
            slotValues[newPos] = removedAdIds[store];
            slotPositions[newPos] = removedAdPositions[store];
        }
        slotCount += numRemoved;

        adCount -= numRemoved;

        return numRemoved;
    }

    @NonNull
    int[] getAdPositions() {
        int[] copy = new int[adCount];
        System.arraycopy(adPositions, 0, copy, 0, copy.length);
        return copy;
    }

    void removeAll() {
        if (adCount == 0) {
            return;
        }
        // adPositions is ascending, so one past its last entry covers every placed ad.
        removeRange(0, adPositions[adCount - 1] + 1);
    }

    void shiftRange(int startPos, int endPos) {
        // shift down from the start position, then up from the end position
        shiftDown(startPos);
        shiftUp(endPos);
    }

    boolean containsAdId(int id) {
        // Searches adPositions, so id is compared with mixed-list positions, the same lookup
        // getAdById uses.
        return binarySearch(adPositions, 0, adCount, id) >= 0;
    }

    @Nullable
    NativeAd getAdById(int adId) {
        int pos = binarySearch(adPositions, 0, adCount, adId);
        if (pos < 0) {
            return null;
        }
        return ads[pos];
    }

    public void clearAll() {
    }

    int countSlotsBefore(int position) {
        // Example with ads at [2, 5]: position 4 misses with insertion point 1 and returns 3,
        // while position 5 returns -1.
        int index = binarySearch(adPositions, 0, adCount, position);
        if (index < 0) {// not an ad position: subtract the ads placed before it
            return position - (~index);
        }
        // the position holds an ad
        return -1;
    }

    /**
     * Example with adIds [2, 4]: content position 2 maps to 3 and position 4 maps to 6, because an
     * ad with id v sits just before content item v.
     */
    int toAdjustedPosition(int position) {
        // add the number of ads placed at or before this position
        return position + findEnd(adIds, adCount, position);
    }

    int previousAdEnd(int position) {
        // Example with ads at [2, 5]: position 4 gives countSlotsBefore(3) + 1 = 3, and position 3
        // gives -1 because position 2 holds an ad.
        if (position == 0) {
            return 0;
        }
        position = countSlotsBefore(position - 1);
        if (position != -1) {
            return position + 1;
        }
        return -1;
    }

    int nextPositionAfter(int position) {
        if (position == 0) {
            return 0;
        }
        return toAdjustedPosition(position - 1) + 1;
    }

    void shiftUp(int fromPosition) {

        // findFirst makes this inclusive, so entries whose value equals fromPosition move up too;
        // slot values [2, 4] with shiftUp(4) become [2, 5].
        int index = findFirst(slotValues, slotCount, fromPosition);
        for (int i = index; i < slotCount; i++) {
            slotValues[i]++;
            slotPositions[i]++;
        }

        index = findFirst(adIds, adCount, fromPosition);
        for (int i = index; i < adCount; i++) {
            adIds[i]++;
            adPositions[i]++;
        }
    }

    void shiftDown(int fromPosition) {

        // findEnd makes this exclusive, so only values above fromPosition move down; values [2, 4]
        // with shiftDown(2) become [2, 3].
        int index = findEnd(slotValues, slotCount, fromPosition);
        for (int i = index; i < slotCount; i++) {
            slotValues[i]--;
            slotPositions[i]--;
        }

        index = findEnd(adIds, adCount, fromPosition);
        for (int i = index; i < adCount; i++) {
            adIds[i]--;
            adPositions[i]--;
        }
    }
}
