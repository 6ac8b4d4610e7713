/*
 * Unit tests of CappingList that fix the ids getList returns for given constructor flags and
 * counts. They then flip the public fields capped_by_ad_type and capping_enabled to show that
 * getList reads them on each call.
 */
package com.seltevel.ads.capping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class CappingListTest {
    @Test
    public void inARowCapsTheIdThatFilledTheLastLoadsOfTheType() {
        // Two loads of 5 for type 0 come around one load of 7 for type 1: 5 is capped for type 0,
        // and nothing is capped for type 1.
        CappingList<Integer> list = new CappingList<>(true, true, false, true, 2, 99);
        list.add(5, 0);
        assertEquals(List.of(), list.getList(0));
        list.add(7, 1);
        list.add(5, 0);
        assertEquals(List.of(5), list.getList(0));
        assertEquals(List.of(), list.getList(1));
        list.capped_by_ad_type = false;
        assertEquals(List.of(), list.getList(0));
    }

    @Test
    public void maxLoadsCountsPerTypeOrOverAllTypes() {
        // Per type, only b reaches the limit for type 0; counted over all types, a's two loads
        // also count.
        CappingList<String> list = new CappingList<>(true, false, true, true, 1, 2);
        list.add("a", 0);
        list.add("a", 3);
        list.add("b", 0);
        list.add("b", 0);
        assertEquals(List.of("b"), list.getList(0));
        list.capped_by_ad_type = false;
        assertEquals(List.of("a", "b"), list.getList(0));
    }

    @Test
    public void nothingIsCappedWhileCappingIsOff() {
        // Adds made while capping is off are still kept and are returned once it is switched on.
        CappingList<Integer> list = new CappingList<>(false, true, true, false, 1, 1);
        list.add(5, 0);
        assertEquals(List.of(), list.getList(0));
        list.capping_enabled = true;
        assertEquals(List.of(5), list.getList(0));
    }
}
