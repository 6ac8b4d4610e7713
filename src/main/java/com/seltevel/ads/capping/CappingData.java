/*
 * Counts loads of one id, in total and per ad type; the per-type counts sit in an array indexed by
 * ad type that grows on demand, and the constructor records the first load.
 */
package com.seltevel.ads.capping;

import java.util.Arrays;

public class CappingData<T> {
    private final T dataId;
    private int totalLoaded = 0;

    public CappingData(T dataId, int adType) {
        this.dataId = dataId;
        increment(adType);
    }

    public T getDataId() {
        return dataId;
    }

    private int[] array = new int[5];

    public int getLoadedAsType(int adType) {
        // grow the per-type counters so adType is a valid index
        if (array.length <= adType) {
            array = Arrays.copyOf(array, adType + 1);
        }
        return array[adType];
    }

    public int getTotalLoaded() {
        return totalLoaded;
    }

    public void increment(int adType) {
        totalLoaded++;
        // Reading first grows the array before the write below, so adType 7 makes length 8.
        int loadedAsType = getLoadedAsType(adType) + 1;
        array[adType] = loadedAsType;
    }
}
