package com.seltevel.events;

/**
 * The rewarded video ad events; the engine implements this listener and adds it through UnityBridge.
 */
public interface IVideoAdEventListener {
    void videoCached();

    void videoClicked();

    void videoClosed();

    void videoCompleted();

    void videoError(String message);

    void videoLoaded();

    void videoNoFill();

    void videoOpened();
}
