package com.seltevel.ads.activity.playable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.seltevel.R;
import com.seltevel.ads.activity.AdActivityBase;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.FileUtils;

/**
 * The playable ad: the cached HTML page, into which AdModel.cacheFile put res/raw/dapi, runs in a
 * web view. The page's dapi calls reach this screen as window.TutoAdsPlayable: openStore is the
 * ad's click, close closes the ad, as the close button and back do. As a video's end card it sends
 * no playable events; the video screen reports the ad.
 */
public class PlayableDefault extends AdActivityBase {

    private boolean closed = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An end card opens the links of its video's type: rewarded video or video interstitial.
        url_store = parent_ad_type == AdLoader.AD_TYPE_VIDEO ? ad_model.getClickThroughVideoLink()
                : parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL ? ad_model.getClickThroughVideoInterstitialLink() : ad_model.getClickThroughLink();
        url_web = parent_ad_type == AdLoader.AD_TYPE_VIDEO ? ad_model.getClickThroughAlternativeVideoLink()
                : parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL ? ad_model.getClickThroughAlternativeVideoInterstitialLink() : ad_model.getClickThroughAlternativeLink();
        referrer = ad_model.getReferrer(parent_ad_type);

        setContentView(R.layout.playable_default);
        WebView web_view = findViewById(R.id.playable_default_web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        web_view.addJavascriptInterface(new PageBridge(), "TutoAdsPlayable");
        web_view.loadUrl("file://" + ad_model.getPlayableLink());
        findViewById(R.id.playable_default_btn_close).setOnClickListener(view -> close());

        if (savedInstanceState == null && !is_end_card) {
            trackEvent(CONST_EVENT_IMPRESSION, parent_ad_type);
            trackEvent(CONST_EVENT_OPEN, parent_ad_type);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        if (ad_model.shouldDeleteFilesAfterClosingAd() && !isChangingConfigurations()) {
            FileUtils.delete(ad_model.getPlayableLink(), "Playable:onDestroy", "TutoAds");
        }
        super.onDestroy();
    }

    private void close() {
        if (closed) return;
        closed = true;
        if (!is_end_card) {
            EventDispatcher.playableClosed();
            trackEvent(CONST_EVENT_CLOSE, parent_ad_type);
        }
        finish();
    }

    /** What the page's dapi calls. JavaScript calls arrive off the main thread. */
    private class PageBridge {
        @JavascriptInterface
        public void openStore() {
            runOnUiThread(() -> handleClick(parent_ad_type));
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(PlayableDefault.this::close);
        }
    }
}
