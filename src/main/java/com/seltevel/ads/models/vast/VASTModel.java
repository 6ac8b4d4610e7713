/*
 * A serializable data holder for one ad response, with public snake_case fields and getters that
 * return them. Most getters return the stored value as it is. The monitoring and info id getters
 * parse strings on each call, and getMonitoringEnabled turns a string flag into a boolean. The
 * collections and helper objects start out non-null and empty, so their getters never return null
 * unless a field is reassigned.
 */
package com.seltevel.ads.models.vast;

import com.seltevel.ads.models.TrackerModel;
import com.seltevel.ads.models.vast.conversions.ConversionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class VASTModel implements Serializable {
    /**
     * The getters return these same instances, so changes made through getMediaFiles or
     * getTrackingEvents change the model.
     */
    public ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();
    public String ad_title;
    public String app_id;
    public String ad_bundle_id;
    /**
     * adFilled returns this flag as it is; it is false until something sets it.
     */
    public boolean has_ad_to_fill;
    public String creative_title;
    public int creative_id;
    public String creative_layout_keyword;
    public String campaign_title;
    public int campaign_id;
    /**
     * The static-ad link set: referrer, impression, click tracking, click-through and the
     * alternative click-through.
     */
    public String referrer;
    public String error_url;
    public String impression_url;
    public String click_tracking_url;
    public String click_through;
    public String click_through_alternative;
    public String cta_button_text;
    public String data_string;

    /**
     * Same five roles as the static-ad links above, for video ads.
     */
    public String referrer_video;
    public String impression_video_url;
    public String click_tracking_video_url;
    public String click_through_video;
    public String click_through_alternative_video;

    /**
     * Same five roles again, for interstitial video ads.
     */
    public String referrer_video_interstitial;
    public String impression_video_interstitial_url;
    public String click_tracking_video_interstitial_url;
    public String click_through_video_interstitial;
    public String click_through_alternative_video_interstitial;

    public String promotion_type;
    public int campaign_priority;
    public ArrayList<TrackingEvent> tracking_events = new ArrayList<TrackingEvent>();
    public ArrayList<ConversionModel> conversion_models = new ArrayList<ConversionModel>();
    public Map<String, AdCampaignConfigurationSetting> campaign_configuration_settings = new HashMap<String, AdCampaignConfigurationSetting>();
    public String info_app_id;
    public String info_country;
    public String production_app_id;
    /**
     * Kept as a string; getMonitoringEnabled treats only exactly "1" as enabled.
     */
    public String monitoring_enabled;
    public String monitoring_id;
    public String monitoring_creative_id;
    public String monitoring_value_schema_id;
    public String monitoring_tracking_endpoint;
    public String monitoring_value_schema;
    public String monitoring_platform_id;
    /**
     * A new TrackerModel has no event list until its Init runs, and nothing in this class calls
     * it. Whoever builds the model must call Init, for example with tracking_events, before using
     * getEventTracker for adds or lookups.
     */
    public TrackerModel tracker = new TrackerModel();
    /**
     * Starts with no records and a null endpoint until filled.
     */
    public TutoPulseStats tuto_pulse_stats = new TutoPulseStats();

    public boolean adFilled(){
        return has_ad_to_fill;
    }

    public Map<String, AdCampaignConfigurationSetting> getAdCampaignConfigurationSettings() {
        return campaign_configuration_settings;
    }

    public String getAdTitle() {
        return ad_title;
    }

    public String getAppId() {
        return app_id;
    }

    public String getBundleId() {
        return ad_bundle_id;
    }

    public String getCTAButtonText() {
        return cta_button_text;
    }

    public int getCampaignId() {
        return campaign_id;
    }

    public int getCampaignPriority() {
        return campaign_priority;
    }

    public String getCampaignTitle() {
        return campaign_title;
    }

    public String getClickThroughAlternativeLink() {
        return click_through_alternative;
    }

    public String getClickThroughAlternativeVideoInterstitialLink() {
        return click_through_alternative_video_interstitial;
    }

    public String getClickThroughAlternativeVideoLink() {
        return click_through_alternative_video;
    }

    public String getClickThroughLink() {
        return click_through;
    }

    public String getClickThroughVideoInterstitialLink() {
        return click_through_video_interstitial;
    }

    public String getClickThroughVideoLink() {
        return click_through_video;
    }

    public String getClickTrackingLink() {
        return click_tracking_url;
    }

    public String getClickVideoInterstitialTrackingLink() {
        return click_tracking_video_interstitial_url;
    }

    public String getClickVideoTrackingLink() {
        return click_tracking_video_url;
    }

    public int getCreativeId() {
        return creative_id;
    }

    public String getCreativeLayoutKeyword() {
        return creative_layout_keyword;
    }

    public String getCreativeTitle() {
        return creative_title;
    }

    public String getErrorLink() {
        return error_url;
    }

    public TrackerModel getEventTracker() {
        return tracker;
    }

    public String getImpressionLink() {
        return impression_url;
    }

    public String getImpressionVideoInterstitialLink() {
        return impression_video_interstitial_url;
    }

    public String getImpressionVideoLink() {
        return impression_video_url;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the string is null, empty or not a
     * number. So "12" gives 12, but an unset info_app_id throws. getMonitoringCreativeId,
     * getMonitoringId and getMonitoringPlatformId behave the same way.
     */
    public int getInfoAppId() {
        return Integer.parseInt(info_app_id);
    }

    public String getInfoCountry() {
        return info_country;
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return media_files;
    }

    public int getMonitoringCreativeId() {
        return Integer.parseInt(monitoring_creative_id);
    }

    /**
     * Objects.equals is null-safe: "1" gives true, while "true", "0" and null give false.
     */
    public boolean getMonitoringEnabled() {
        return Objects.equals(monitoring_enabled, "1");
    }

    public int getMonitoringId() {
        return Integer.parseInt(monitoring_id);
    }

    public int getMonitoringPlatformId() {
        return Integer.parseInt(monitoring_platform_id);
    }

    public String getMonitoringTrackingEndpoint() {
        return monitoring_tracking_endpoint;
    }

    public String getMonitoringValueSchema() {
        return monitoring_value_schema;
    }

    /**
     * Unlike the other id getters, this one turns a parse failure into null instead of throwing.
     * "7" gives 7, while null or "abc" gives null, so callers must handle a null Integer.
     */
    public Integer getMonitoringValueSchemaID() {
        try {
            return Integer.parseInt(monitoring_value_schema_id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getProductionAppId() {
        return production_app_id;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getReferrerVideo() {
        return referrer_video;
    }

    public String getReferrerVideoInterstitial() {
        return referrer_video_interstitial;
    }

    public ArrayList<TrackingEvent> getTrackingEvents() {
        return tracking_events;
    }

    /**
     * Returns data_string; the getter name and the field name differ.
     */
    public String getVastString() {
        return data_string;
    }

}
