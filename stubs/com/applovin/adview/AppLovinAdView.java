// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): just the members the
// adapter calls.
// The rendered ad is a plain coloured view described as "ad <zone>"; a tap on it is the ad's click
// (the user leaves for the advertiser); a full-screen ad has a "Close" button that hides it.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener load_listener;
    private AppLovinAdClickListener click_listener;
    private AppLovinAdDisplayListener display_listener;
    private AppLovinAdViewEventListener event_listener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
        setOnClickListener(view -> {
            if (ad == null) return;
            if (click_listener != null) click_listener.adClicked(ad);
            if (event_listener != null) event_listener.adLeftApplication(ad, this);
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        load_listener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        click_listener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        display_listener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        event_listener = listener;
    }

    /** Loads an ad of no zone and shows it. */
    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(null, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                if (load_listener != null) load_listener.adReceived(received);
                renderAd(received);
            }

            @Override
            public void failedToReceiveAd(int error_code) {
                if (load_listener != null) load_listener.failedToReceiveAd(error_code);
            }
        });
    }

    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        setContentDescription("ad " + ad.getZoneId());
        if (size == AppLovinAdSize.INTERSTITIAL) {
            TextView close = new TextView(getContext());
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setOnClickListener(view -> destroy());
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        if (display_listener != null) display_listener.adDisplayed(ad);
    }

    /** Hides the shown ad and takes the view off the screen. */
    public void destroy() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (ad != null && display_listener != null) display_listener.adHidden(ad);
        ad = null;
    }
}
