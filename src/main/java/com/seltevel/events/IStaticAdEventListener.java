package com.seltevel.events;

/**
 * The static ad (interstitial) events; the engine implements this listener and adds it through UnityBridge.
 */
public interface IStaticAdEventListener {
    void staticCached();

    void staticClicked();

    void staticClosed();

    void staticError(String message);

    void staticLoaded();

    void staticNoFill();

    void staticOpened();
}
