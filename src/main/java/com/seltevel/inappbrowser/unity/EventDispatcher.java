package com.seltevel.inappbrowser.unity;

/**
 * Holds the engine's browser listener, set by {@link UnityBridge#setDelegate}. Every browser and
 * subview event goes to it; with none set, events are dropped.
 */
public final class EventDispatcher {
    public static ITutoBrowserEventListener event_listener;

    private EventDispatcher() {}
}
