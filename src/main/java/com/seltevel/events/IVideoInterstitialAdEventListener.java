package com.seltevel.events;

/**
 * The video interstitial ad events; the engine implements this listener and adds it through UnityBridge.
 */
public interface IVideoInterstitialAdEventListener {
    void videoInterstitialCached();

    void videoInterstitialClicked();

    void videoInterstitialClosed();

    void videoInterstitialCompleted();

    void videoInterstitialError(String message);

    void videoInterstitialLoaded();

    void videoInterstitialNoFill();

    void videoInterstitialOpened();
}
