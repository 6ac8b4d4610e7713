/*
 * The adapter turns the mediation host's per-zone calls into AppLovin SDK work. Each init, load or
 * show call stores the zone's smash listener in a map keyed by the config's "zoneId" and posts its
 * work to an activity's UI thread. One AppLovinSdk instance is made by initSdk and reused;
 * readiness is the sdk_initialized flag, which only setSdkInitialized writes. showInterstitial
 * reads the zone's ad and availability from maps that the package's runnable and listener classes
 * reach through the static accessors, and banners keep per-zone views and layout params that
 * ALBannerListener reads.
 */
package com.ironsource.adapters.applovin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The mediation adapter for AppLovin. The mediation host calls the public methods with the
 * network's config ("sdkKey", "zoneId") and its smash listeners; every zone keeps its own
 * listeners, ads and availability. Work runs on the host activity's UI thread.
 */
public class AppLovinAdapter extends AbstractAdapter {
    /**
     * Null until initSdk runs; loadInterstitial, initRewardedZone and showInterstitial use it
     * directly, so they need initSdk to have run first.
     */
    private AppLovinSdk sdk;
    private boolean sdk_initialized;
    /**
     * The activity from the latest init call; load, show, fetch and reload post their work to it,
     * so some init method must be called before them.
     */
    private Activity activity;
    /**
     * Per-zone state: a second put for the same zone replaces the earlier listener, ad or view.
     */
    private final HashMap<String, InterstitialSmashListener> interstitial_listeners = new HashMap<>();
    private final HashMap<String, RewardedVideoSmashListener> rewarded_listeners = new HashMap<>();
    private final HashMap<String, BannerSmashListener> banner_listeners = new HashMap<>();
    private final HashMap<String, AppLovinAd> interstitial_ads = new HashMap<>();
    private final HashMap<String, Boolean> interstitial_availability = new HashMap<>();
    private final HashMap<String, AppLovinAdView> banner_views = new HashMap<>();
    private final HashMap<String, FrameLayout.LayoutParams> banner_layout_params = new HashMap<>();

    public AppLovinAdapter(String providerName) {
        super(providerName);
    }

    public void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        this.activity = activity;
        String zoneId = config.optString("zoneId");
        interstitial_listeners.put(zoneId, listener);
        // The listener is stored before the runnable is posted, so a later lookup by zone (as in
        // initInterstitialZone) finds it.
        activity.runOnUiThread(new InterstitialInitRunnable(this, activity, config.optString("sdkKey"), userId, zoneId));
    }

    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) {
        // The listener is stored again so that the InterstitialLoadListener built by the static
        // overload gets the current one; the lambda picks that overload by its two arguments.
        interstitial_listeners.put(config.optString("zoneId"), listener);
        activity.runOnUiThread(() -> loadInterstitial(this, config.optString("zoneId")));
    }

    public boolean isInterstitialReady(JSONObject config) {
        // Boolean.TRUE.equals turns a zone with no entry (null) into false instead of unboxing
        // null.
        return Boolean.TRUE.equals(interstitial_availability.get(config.optString("zoneId")));
    }

    /**
     * Shows the zone's loaded ad full screen over the activity; its clicks and display go to
     * InterstitialClickListener and InterstitialDisplayListener.
     */
    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) {
        String zoneId = config.optString("zoneId");
        if (!isInterstitialReady(config)) {
            listener.onInterstitialAdShowFailed(ErrorBuilder.buildShowFailedError(getProviderName() + " no ads to show for zone " + zoneId));
            return;
        }
        // Cleared before the view is posted, so a second show for the same zone fails at once
        // until availability is set to true again.
        interstitial_availability.put(zoneId, false);
        activity.runOnUiThread(() -> {
            AppLovinAdView view = new AppLovinAdView(sdk, AppLovinAdSize.INTERSTITIAL, activity);
            view.setAdClickListener(new InterstitialClickListener(this, zoneId));
            view.setAdDisplayListener(new InterstitialDisplayListener(this, zoneId));
            // MATCH_PARENT in both directions lays the ad view over the activity's whole content
            // area.
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.renderAd(interstitial_ads.get(zoneId));
        });
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener) {
        this.activity = activity;
        String zoneId = config.optString("zoneId");
        rewarded_listeners.put(zoneId, listener);
        activity.runOnUiThread(() -> {
            // Before the SDK is ready, its initialization listener (SdkInitListener) loads every
            // rewarded zone.
            if (isInitialized(this))
                initRewardedZone(this, zoneId);
            else
                initSdk(this, activity, config.optString("sdkKey"), userId);
        });
    }

    public void fetchRewardedVideo(JSONObject config) {
        // Loads the zone's next ad with a fresh RewardedVideoLoadListener, the same path
        // SdkInitListener uses for zones waiting on the SDK.
        activity.runOnUiThread(() -> initRewardedZone(this, config.optString("zoneId")));
    }

    public void initBanners(Activity activity, String appKey, String userId, JSONObject config, BannerSmashListener listener) {
        this.activity = activity;
        banner_listeners.put(config.optString("zoneId"), listener);
        activity.runOnUiThread(new BannerInitRunnable(this, activity, config.optString("sdkKey"), userId, listener));
    }

    public void loadBanner(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener) {
        // Posts to the banner layout's own activity rather than the stored one and asks for the
        // standard BANNER size.
        banner.getActivity().runOnUiThread(new BannerLoadRunnable(this, config.optString("zoneId"), banner, AppLovinAdSize.BANNER, listener));
    }

    public void reloadBanner(JSONObject config) {
        String zoneId = config.optString("zoneId");
        // Reuses the view already kept for the zone; if none was kept, the runnable receives null.
        activity.runOnUiThread(new BannerReloadRunnable(this, zoneId, banner_views.get(zoneId), new ALBannerListener(zoneId)));
    }

    static void initSdk(AppLovinAdapter adapter, Activity activity, String sdkKey, String userId) {
        // A second init call from any ad format reuses the existing SDK, so the first sdkKey wins
        // and initializeSdk runs only once.
        if (adapter.sdk != null) return;
        adapter.sdk = AppLovinSdk.getInstance(sdkKey, activity);
        adapter.sdk.initializeSdk(new SdkInitListener(adapter));
    }

    static boolean isInitialized(AppLovinAdapter adapter) {
        return adapter.sdk_initialized;
    }

    static void setSdkInitialized(AppLovinAdapter adapter, boolean initialized) {
        adapter.sdk_initialized = initialized;
    }

    static AppLovinSdk getSdk(AppLovinAdapter adapter) {
        return adapter.sdk;
    }

    static void initInterstitialZone(AppLovinAdapter adapter, String zoneId) {
        // Reports init success to the zone's listener without any SDK call, so a listener must
        // already be stored for the zone.
        adapter.interstitial_listeners.get(zoneId).onInterstitialInitSuccess();
    }

    static void loadInterstitial(AppLovinAdapter adapter, String zoneId) {
        adapter.sdk.getAdService().loadNextAdForZoneId(zoneId, new InterstitialLoadListener(adapter, adapter.interstitial_listeners.get(zoneId), zoneId));
    }

    static void initRewardedZone(AppLovinAdapter adapter, String zoneId) {
        adapter.sdk.getAdService().loadNextAdForZoneId(zoneId, new RewardedVideoLoadListener(adapter, zoneId));
    }

    static String getErrorMessage(AppLovinAdapter adapter, int code) {
        // For example, -103 gives "No network", while any code not listed here, such as -1, gives
        // "Internal error".
        switch (code) {
            case 204: return "No fill";
            case -102: return "Ad fetch timeout";
            case -103: return "No network";
            default: return "Internal error";
        }
    }

    static String getAdZoneId(AppLovinAdapter adapter, AppLovinAd ad) {
        return ad.getZoneId();
    }

    /** Layout params in pixels for the banner's size, or the AppLovin size when there is none. */
    static FrameLayout.LayoutParams createLayoutParams(AppLovinAdapter adapter, ISBannerSize size, AppLovinAdSize alSize, Activity activity) {
        // The mediation size wins when given; otherwise the AppLovin size is used, both in dp.
        int width = size != null ? size.getWidth() : alSize.getWidth();
        int height = size != null ? size.getHeight() : alSize.getHeight();
        // Converting 1 dp gives pixels per dp: at 1.5, a 320 by 50 banner becomes Math.round(480)
        // by Math.round(75), centred by Gravity.CENTER.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        return new FrameLayout.LayoutParams(Math.round(width * dp), Math.round(height * dp), Gravity.CENTER);
    }

    static HashMap<String, InterstitialSmashListener> getInterstitialListeners(AppLovinAdapter adapter) {
        return adapter.interstitial_listeners;
    }

    static HashMap<String, RewardedVideoSmashListener> getRewardedListeners(AppLovinAdapter adapter) {
        return adapter.rewarded_listeners;
    }

    static HashMap<String, BannerSmashListener> getBannerListeners(AppLovinAdapter adapter) {
        return adapter.banner_listeners;
    }

    static HashMap<String, AppLovinAd> getInterstitialAds(AppLovinAdapter adapter) {
        return adapter.interstitial_ads;
    }

    static HashMap<String, Boolean> getInterstitialAvailability(AppLovinAdapter adapter) {
        return adapter.interstitial_availability;
    }

    static HashMap<String, AppLovinAdView> getBannerViews(AppLovinAdapter adapter) {
        return adapter.banner_views;
    }

    static HashMap<String, FrameLayout.LayoutParams> getBannerLayoutParams(AppLovinAdapter adapter) {
        return adapter.banner_layout_params;
    }

    /** All events of one zone's banner view, handed to that zone's banner smash listener. */
    class ALBannerListener implements AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdViewEventListener {
        /**
         * As an inner class it reads the outer adapter's maps directly; the zone is fixed when it
         * is built and selects every map entry.
         */
        private final String zoneId;

        ALBannerListener(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            // The zone's view has to be in banner_views before the ad arrives, or renderAd is
            // called on null.
            AppLovinAdView view = banner_views.get(zoneId);
            // A zone's ad comes from the ad service, so the view still has to show it.
            if (!TextUtils.isEmpty(zoneId))
                view.renderAd(ad);
            // Hands over the stored layout params with the view; if none were stored for the zone,
            // null is passed.
            banner_listeners.get(zoneId).onBannerAdLoaded(view, banner_layout_params.get(zoneId));
        }

        @Override
        public void failedToReceiveAd(int code) {
            // For example, code 204 builds the message "No fill( 204 )".
            banner_listeners.get(zoneId).onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError(getErrorMessage(AppLovinAdapter.this, code) + "( " + code + " )"));
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            banner_listeners.get(zoneId).onBannerAdClicked();
        }

        @Override
        public void adLeftApplication(AppLovinAd ad, AppLovinAdView view) {
            banner_listeners.get(zoneId).onBannerAdLeftApplication();
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
        }

        @Override
        public void adHidden(AppLovinAd ad) {
        }
    }
}
