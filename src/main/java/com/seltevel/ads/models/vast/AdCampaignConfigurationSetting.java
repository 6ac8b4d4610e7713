package com.seltevel.ads.models.vast;

import java.io.Serializable;

/**
 * A campaign's named setting from the VAST, kept as text.
 */
public class AdCampaignConfigurationSetting implements Serializable {
    private final String name;
    private final String value;

    public AdCampaignConfigurationSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * "true" or "1" (any case, around blanks) is true, "false" or "0" false, anything else the
     * default.
     */
    public boolean getValueBoolean(boolean default_value) {
        if (value == null) return default_value;
        String text = value.trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) return true;
        if (text.equalsIgnoreCase("false") || text.equals("0")) return false;
        return default_value;
    }
}
