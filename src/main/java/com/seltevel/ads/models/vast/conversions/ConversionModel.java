/*
 * Holds one conversion model: a name, a keyword, an ad type and an ordered list of levels, each
 * with a keyword and a link. Levels are appended with addLevel and read back as a fresh array from
 * getLevels. getJson turns the whole model into one JSON string. isEmpty reports whether the model
 * lacks a name, a keyword or any level. A public static field can hold one model that all callers
 * share.
 */
package com.seltevel.ads.models.vast.conversions;

import com.seltevel.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversionModel implements Serializable {

    private String name;
    private String keyword;
    private String ad_type;

    /**
     * Created in the constructor and final, so addLevel never meets a null list. Levels keep
     * insertion order, which getJson and getLevels both reproduce.
     */
    private final List<ConversionLevel> levels;

    public static ConversionModel last_updated_ad_model = null;

    public ConversionModel() {
        levels = new ArrayList<>();
    }

    public void addLevel(ConversionLevel level) {
        levels.add(level);
    };

    public String getAdType() {
        return ad_type;
    }

    /**
     * Output looks like {"name":..,"keyword":..,"ad_type":..,"levels":[{"keyword":..,"link":..}]}.
     * If any put throws, the message is logged and "{}" is returned instead of a partial object.
     */
    public String getJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray levelsJsonArray = new JSONArray();

        try {
            jsonObject.put("name",this.name);
            jsonObject.put("keyword",this.keyword);
            jsonObject.put("ad_type",this.ad_type);

            for(ConversionLevel level: levels) {
                JSONObject levelJson = new JSONObject();
                levelJson.put("keyword",level.getKeyword());
                levelJson.put("link",level.getLink());
                levelsJsonArray.put(levelJson);
            }

            jsonObject.put("levels",levelsJsonArray);

            return jsonObject.toString();
        } catch (Exception e) {
            Logger.d("ConversionModel::getJson ",e.getMessage());
        }

        return "{}";
    }

    public String getKeyword() {
        return keyword;
    }

    public ConversionLevel[] getLevels() {
        return levels.toArray(new ConversionLevel[0]);
    }

    public String getName() {
        return name;
    }

    /**
     * A null or "" name or keyword, or zero levels, makes the model empty. ad_type is not checked,
     * so a model without an ad type can still count as non-empty.
     */
    public boolean isEmpty() {
        if (name == null || name.equals("")) {
            return true;
        }

        if (keyword == null || keyword.equals("")) {
            return true;
        }

        if (levels.size() == 0) {
            return true;
        }

        return false;
    }

    public void setAdType(String ad_type) {
        this.ad_type = ad_type;
    };

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    };

    public void setName(String name) {
        this.name = name;
    }
}
