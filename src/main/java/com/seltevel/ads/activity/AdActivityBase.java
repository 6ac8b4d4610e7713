/*
 * Base activity for full-screen ad formats. onCreate reads the serialized AdModel, end-card flag
 * and parent ad type from the launch Intent, resolves the open, close and error tracking links,
 * and parses the production app id and bundle id. Subclasses call trackEvent and handleClick.
 * Impressions and clicks are reported to TutoPulseStats once per model, and to third-party links
 * when TutoAds.singular_enabled is set; open and close go straight to the resolved links.
 * url_store and url_web are read by openStore but not assigned in this class.
 */
package com.seltevel.ads.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.models.AdEventData;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.TutoPulseStats;
import com.seltevel.ads.models.vast.conversions.ConversionModel;
import com.seltevel.ads.tutopulse.AdsPerformanceMonitorTracker;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.utils.Logger;
import com.seltevel.utils.StoreActivityWrapper;

import java.util.ArrayList;

public class AdActivityBase extends Activity {

    protected static final int DEFAULT_INTERSTITIAL_TIME = 15 * 1000;
    protected static final int KILL_COUNTER = 150;

    /**
     * Event codes passed to trackEvent and carried in each AdEventData.
     */
    public static final int CONST_EVENT_IMPRESSION = 1;
    protected static final int CONST_EVENT_OPEN = 2;
    protected static final int CONST_EVENT_CLOSE = 3;
    protected static final int CONST_EVENT_ERROR = 4;
    public static final int CONST_EVENT_CLICK = 5;

    protected String referrer;
    protected AdModel ad_model;
    protected int parent_ad_type;
    protected boolean is_end_card;
    protected String url_store;
    protected String url_web;
    protected int production_app_id;
    protected String ad_bundle_id;

    protected String event_open;
    protected String event_close;
    protected String event_error;

    protected AdsPerformanceMonitorTracker adsPerformanceMonitorTracker;

    /**
     * Saves the click twice in preferences for install attribution, reports and tracks it, then
     * either publishes the conversion model and finishes or opens the store.
     */
    protected void handleClick(int ad_type) {
        TutoPulseStats tps = ad_model.getTutoPulseStats();

        // Store click for install tracking
        TutoAdsPrefsManager.setAdClick(
                getBaseContext(),
                ad_bundle_id,
                referrer,
                production_app_id);

        // Store click for TutoPulse install tracking
        TutoAdsPrefsManager.setAdClickTutoPulse(
                getBaseContext(),
                ad_bundle_id,
                tps.getInstallEventBody(ad_type),
                tps.getEndpoint(),
                production_app_id);
        // Uses a flag separate from isClickAlreadyTracked, so the EventDispatcher click goes out
        // at most once per model.
        if (!ad_model.isClickEventSent()) {
            EventDispatcher.sendAdClickEvent(ad_type);
            ad_model.setClickEventSent(true);
        }

        // Dispatch a track event for click
        trackEvent(AdActivityBase.CONST_EVENT_CLICK, ad_type);
        if (ad_model.getPromotionType().equals(AdModel.PROMOTION_TYPE_CUSTOM)) {
            // Published before finish and the update event, so listeners see the model for this
            // ad type.
            ConversionModel.last_updated_ad_model = ad_model.getConversionModel(ad_type);
            finish();
            EventDispatcher.conversionModelUpdate();
        } else {
            openStore(ad_type);
        }
        // Set only after trackEvent, so the first click passes trackClickEvent's guard and later
        // clicks on the same model skip TutoPulse and third-party reporting.
        ad_model.setIsClickAlreadyTracked(true);
    }

    /**
     * Launch Intent extras take priority; each missing link falls back to the model tracker's link
     * named open, close or base_ad_error.
     */
    private void setGeneralTrackingEvents(Intent intent){
        event_open = intent.getStringExtra("event_open");
        event_close = intent.getStringExtra("event_close");
        event_error = intent.getStringExtra("event_error");

        if(event_open == null) {
            event_open = ad_model.getTracker().getEventLink("open");
        }
        if(event_close == null) {
            event_close = ad_model.getTracker().getEventLink("close");
        }
        if(event_error == null) {
            event_error = ad_model.getTracker().getEventLink("base_ad_error");
        }
    }

    /**
     * Does not set the tracked flag itself; handleClick does that after calling trackEvent.
     */
    private void trackClickEvent(int ad_type) {
        if (ad_model.isClickAlreadyTracked()) {
            return;
        }
        TutoPulseStats tutoPulseStats = ad_model.getTutoPulseStats();
        tutoPulseStats.trackClick(ad_type);

        if (TutoAds.singular_enabled) {
          trackEventsToThirdPartiesV2(CONST_EVENT_CLICK, ad_type);
        }
    }

    /**
     * Only impressions fill the URL list, so a click event dispatches nothing here. Each
     * impression URL becomes its own AdEventData.
     */
    private void trackEventsToThirdPartiesV2(int event_type, int ad_type) {
        ArrayList<String> thirdPartyUrls = new ArrayList<>();
        if (event_type == CONST_EVENT_IMPRESSION) {
            thirdPartyUrls = ad_model.getCustomImpressionEventLinksV2(ad_type);
        }
        for (int i = 0; i < thirdPartyUrls.size(); i++) {
            TutoAds.dispatchEvent(new AdEventData(thirdPartyUrls.get(i), ad_type, event_type));
        }
    }

    private void trackImpressionEvent(int ad_type) {
        if (ad_model.isImpressionAlreadyTracked()) {
            return;
        }
        TutoPulseStats tutoPulseStats = ad_model.getTutoPulseStats();
        tutoPulseStats.trackImpression(ad_type);

        if (TutoAds.singular_enabled){
          trackEventsToThirdPartiesV2(CONST_EVENT_IMPRESSION, ad_type);
        }
        // Set after reporting, so repeated impression calls for the same model are counted once.
        ad_model.setIsImpressionAlreadyTracked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();

        ad_model = (AdModel) startIntent.getSerializableExtra("ad_model");
        is_end_card = startIntent.getBooleanExtra("is_end_card", false);
        // Defaults to the model's own type when the launcher gave no parent type; a null ad_model
        // extra would fail here.
        parent_ad_type = startIntent.getIntExtra("parent_ad_type", ad_model.adType());

        adsPerformanceMonitorTracker = new AdsPerformanceMonitorTracker(ad_model);

        setGeneralTrackingEvents(startIntent);

        try {
            // Trimming lets a padded value parse, for example " 42 " gives 42; any non-numeric
            // value gives 0.
            production_app_id = Integer.parseInt(ad_model.getVastModel().getProductionAppId().trim());
        } catch (NumberFormatException e) {
            production_app_id = 0;
        }
        ad_bundle_id = ad_model.getVastModel().getBundleId();
    }

    @Override
    protected void onDestroy() {
        // Sends the performance event before the activity is torn down by super.onDestroy.
        if (adsPerformanceMonitorTracker != null) {
            adsPerformanceMonitorTracker.sendEvent();
        }
        super.onDestroy();
    }

    protected void openStore(int ad_type) {
        String campaign_url = this.url_store;

        // With third-party tracking on and custom tracker V2 enabled, the first non-empty click
        // link replaces url_store. For example, links ["", L] pick L.
        if (TutoAds.singular_enabled && ad_model.isCustomTrackerV2Enabled()) {
            ArrayList<String> eventLinks = ad_model.getCustomClickEventLinksV2(ad_type);
            for (int i = 0; i < eventLinks.size(); i++) {
                if (!eventLinks.get(i).isEmpty()) {
                    campaign_url = eventLinks.get(i);
                    break;
                }
            }
        }
        if (campaign_url == null || campaign_url.isEmpty())
            return;

        Logger.d(TutoAds.class.getSimpleName(), "Opening store with URL: "+campaign_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign_url));
        // Fall back to the web URL when no activity can open the store link
        if (!StoreActivityWrapper.startActivity(this, intent)) {
            // With no web URL set, a failed store launch opens nothing.
            if (this.url_web != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url_web));
                StoreActivityWrapper.startActivity(this, intent);
            }
        }
    }

    /**
     * Tracks the given event type and dispatches it to the tracker
     */
    protected void trackEvent(int event_type, int ad_type) {

        // CONST_EVENT_ERROR and unknown codes match no case and are ignored. Close also marks the
        // model as not shown.
        switch (event_type) {
            case CONST_EVENT_IMPRESSION:
                trackImpressionEvent(ad_type);
                break;
            case CONST_EVENT_OPEN:
                TutoAds.dispatchEvent(new AdEventData(event_open, ad_type, event_type));
                break;
            case CONST_EVENT_CLOSE:
                ad_model.setIsShownState(false);
                TutoAds.dispatchEvent(new AdEventData(event_close, ad_type, event_type));
                break;
            case CONST_EVENT_CLICK:
                trackClickEvent(ad_type);
                break;
        }

    }

}
