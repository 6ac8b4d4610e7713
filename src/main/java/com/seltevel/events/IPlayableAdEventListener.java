package com.seltevel.events;

/**
 * The playable ad events; the engine implements this listener and adds it through UnityBridge.
 */
public interface IPlayableAdEventListener {
    void playableCached();

    void playableClicked();

    void playableClosed();

    void playableCompleted();

    void playableError(String message);

    void playableLoaded();

    void playableNoFill();

    void playableOpened();
}
