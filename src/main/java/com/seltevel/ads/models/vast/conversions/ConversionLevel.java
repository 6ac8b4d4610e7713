package com.seltevel.ads.models.vast.conversions;

import java.io.Serializable;

/**
 * One level of a conversion model: its keyword and the link it leads to.
 */
public class ConversionLevel implements Serializable {
    private final String keyword;
    private final String link;

    public ConversionLevel(String keyword, String link) {
        this.keyword = keyword;
        this.link = link;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLink() {
        return link;
    }
}
