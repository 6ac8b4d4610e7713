package com.seltevel.ads.capping;

import java.util.ArrayList;

/**
 * Static front for three capping lists (campaign, creative, game); all state is process-wide and
 * shared by every caller.
 */
public class Capping {
    private static final String PREFIX = "";

    /**
     * The meaning of the constructor arguments lives in CappingList; the game list differs only in
     * its last value.
     */
    private static final CappingList<Integer> campaign_list = new CappingList<>(
            true,
            true,
            true,
            true,
            1,
            2
    );
    private static final CappingList<Integer> creative_list =
            new CappingList<>(
                    true,
                    true,
                    true,
                    true,
                    1,
                    2
            );
    private static final CappingList<String> game_list =
            new CappingList<>(
                    true,
                    true,
                    true,
                    true,
                    1,
                    3
            );

    public static void addCampaign(int campaignId, int adType) {
        campaign_list.add(campaignId, adType);
    }

    public static void addCreative(int creativeId, int adType) {
        creative_list.add(creativeId, adType);
    }

    public static void addGame(String gameId, int adType) {
        // Null or empty game ids are dropped here, so they never appear in getGameList.
        if (gameId != null && !gameId.isEmpty()) {
            game_list.add(gameId, adType);
        }
    }

    /**
     * Returns a fragment such as "&ad_campaign_ids=5;7" for the given adType, or "" when nothing
     * is listed.
     */
    public static String getCampaignList(int adType) {
        ArrayList<Integer> list = campaign_list.getList(adType);
        // A null list and an empty list both yield "", so the result can be appended to a query
        // without further checks.
        if (list != null && !list.isEmpty()) {
            return join(list, "&ad_campaign_ids=");
        }
        return "";
    }

    public static String getCreativeList(int adType) {
        ArrayList<Integer> list = creative_list.getList(adType);
        if (list != null && !list.isEmpty()) {
            return join(list, "&ad_creative_ids=");
        }
        return "";
    }

    public static String getGameList(int adType) {
        ArrayList<String> list = game_list.getList(adType);
        if (list != null && !list.isEmpty()) {
            // Game ids are joined the same way as the other lists, with PREFIX in front.
            return join(list, PREFIX);
        }
        return "";
    }

    /**
     * Writes the prefix, then the items joined by ";" with no trailing separator, so [5, 7] with
     * "&ad_campaign_ids=" gives "&ad_campaign_ids=5;7".
     */
    private static <T> String join(ArrayList<T> list, String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i < list.size() - 1) {
                builder.append(";");
            }
        }

        return builder.toString();
    }

    /**
     * Enable or disable the campaign to be capped
     * @param enabled
     */
    public static void setCampaignCappingEnabled(boolean enabled) {
        campaign_list.capping_enabled = enabled;
    }

    /**
     * Sets the amount of campaign ads in a row, at least 1
     * @param in_a_row
     */
    public static void setCampaignInARow(int in_a_row) {
        // Here and in every in-a-row and max-loads setter, values below 1 are raised to 1, so zero
        // or a negative count never reaches the list.
        if (in_a_row < 1) {
            in_a_row = 1;
        }
        campaign_list.in_a_row = in_a_row;
    }

    /**
     * Enable or disable campaign to be capped by ad type
     * @param campaign
     */
    public static void setCampaignsCappedByAdType(boolean campaign) {
        campaign_list.capped_by_ad_type = campaign;
    }

    /**
     * Enable or disable campaign in a row capping
     * @param enabled
     */
    public static void setCampaignsInRowCappingEnabled(boolean enabled) {
        campaign_list.in_a_row_capping_enabled = enabled;
    }

    public static void setCreativeCappingEnabled(boolean enabled) {
        creative_list.capping_enabled = enabled;
    }

    public static void setCreativeInARow(int in_a_row) {
        if (in_a_row < 1) {
            in_a_row = 1;
        }
        creative_list.in_a_row = in_a_row;
    }

    public static void setCreativeInARowCappingEnabled(boolean enabled) {
        creative_list.in_a_row_capping_enabled = enabled;
    }

    public static void setCreativesCappedByAdType(boolean creative) {
        creative_list.capped_by_ad_type = creative;
    }

    public static void setGameCappingEnabled(boolean enabled) {
        game_list.capping_enabled = enabled;
    }

    public static void setGameInARowCappingEnabled(boolean enabled) {
        game_list.in_a_row_capping_enabled = enabled;
    }

    public static void setGamesCappedByAdType(boolean game) {
        game_list.capped_by_ad_type = game;
    }

    public static void setGamesInARow(int in_a_row) {
        if (in_a_row < 1) {
            in_a_row = 1;
        }
        game_list.in_a_row = in_a_row;
    }

    /**
     * Sets the amount of loads that an ad can be received from the same campaign before being capped, at least 1
     * @param maxCampaignLoads
     */
    public static void setMaxCampaignLoads(int maxCampaignLoads) {
        if (maxCampaignLoads < 1) {
            maxCampaignLoads = 1;
        }
        campaign_list.max_loads = maxCampaignLoads;
    }

    /**
     * Enables/Disables max value capping (how many times a campaign can load per session)
     * @param enabled
     */
    public static void setMaxCampaignsPerSessionCappingEnabled(boolean enabled) {
        campaign_list.max_per_session_capping_enabled = enabled;
    }

    /**
     * Sets the amount of loads that an ad can be received from the same creative before being capped, at least 1
     * @param maxCreativeLoads
     */
    public static void setMaxCreativeLoads(int maxCreativeLoads) {
        if (maxCreativeLoads < 1) {
            maxCreativeLoads = 1;
        }
        creative_list.max_loads = maxCreativeLoads;
    }

    /**
     * Enables/Disables max value capping (how many times a creative can load per session)
     * @param enabled
     */
    public static void setMaxCreativePerSessionCappingEnabled(boolean enabled) {
        creative_list.max_per_session_capping_enabled = enabled;
    }

    /**
     * Sets the amount of loads that an ad can be received from the same game before being capped, at least 1
     * @param maxGameLoads
     */
    public static void setMaxGameLoads(int maxGameLoads) {
        if (maxGameLoads < 1) {
            maxGameLoads = 1;
        }
        game_list.max_loads = maxGameLoads;
    }

    /**
     * Enables/Disables max value capping (how many times a game can load per session)
     * @param enabled
     */
    public static void setMaxGamePerSessionCappingEnabled(boolean enabled) {
        game_list.max_per_session_capping_enabled = enabled;
    }
}
