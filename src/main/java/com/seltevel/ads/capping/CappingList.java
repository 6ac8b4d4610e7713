package com.seltevel.ads.capping;

import java.util.ArrayList;

/**
 * The loads of one kind of id (campaign, creative or game) in this session, and the ids that
 * the next request of an ad type must leave out:
 * <ul>
 * <li>with max-per-session capping, ids loaded max_loads times or more;</li>
 * <li>with in-a-row capping, the id that filled the last in_a_row loads.</li>
 * </ul>
 * With capped_by_ad_type the counts and the row are those of the requested ad type alone, else of
 * all ad types. With capping off the list is empty.
 */
public class CappingList<T> {
    boolean capping_enabled;
    boolean in_a_row_capping_enabled;
    boolean max_per_session_capping_enabled;
    boolean capped_by_ad_type;
    int in_a_row;
    int max_loads;

    private final ArrayList<CappingData<T>> loaded = new ArrayList<>();
    /** Every load in order, as its id and its ad type. */
    private final ArrayList<T> history = new ArrayList<>();
    private final ArrayList<Integer> history_ad_types = new ArrayList<>();

    public CappingList(boolean capping_enabled, boolean in_a_row_capping_enabled, boolean max_per_session_capping_enabled,
                       boolean capped_by_ad_type, int in_a_row, int max_loads) {
        this.capping_enabled = capping_enabled;
        this.in_a_row_capping_enabled = in_a_row_capping_enabled;
        this.max_per_session_capping_enabled = max_per_session_capping_enabled;
        this.capped_by_ad_type = capped_by_ad_type;
        this.in_a_row = in_a_row;
        this.max_loads = max_loads;
    }

    public synchronized void add(T id, int adType) {
        CappingData<T> data = find(id);
        if (data == null) loaded.add(new CappingData<>(id, adType));
        else data.increment(adType);
        history.add(id);
        history_ad_types.add(adType);
    }

    public synchronized ArrayList<T> getList(int adType) {
        ArrayList<T> capped = new ArrayList<>();
        if (!capping_enabled) return capped;
        if (max_per_session_capping_enabled) {
            for (CappingData<T> data : loaded) {
                int loads = capped_by_ad_type ? data.getLoadedAsType(adType) : data.getTotalLoaded();
                if (loads >= max_loads) capped.add(data.getDataId());
            }
        }
        if (in_a_row_capping_enabled) {
            T id = lastInARow(adType);
            if (id != null && !capped.contains(id)) capped.add(id);
        }
        return capped;
    }

    private CappingData<T> find(T id) {
        for (CappingData<T> data : loaded) {
            if (data.getDataId().equals(id)) return data;
        }
        return null;
    }

    /** The id of each of the last in_a_row loads (of adType when capped by type), or null. */
    private T lastInARow(int adType) {
        T id = null;
        int count = 0;
        for (int i = history.size() - 1; i >= 0 && count < in_a_row; i--) {
            if (capped_by_ad_type && history_ad_types.get(i) != adType) continue;
            if (id == null) id = history.get(i);
            else if (!id.equals(history.get(i))) return null;
            count++;
        }
        return count >= in_a_row ? id : null;
    }
}
