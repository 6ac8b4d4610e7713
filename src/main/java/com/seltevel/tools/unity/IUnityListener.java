package com.seltevel.tools.unity;

/**
 * The engine's receiver of tools events (set with UnityBridge.setEventDispatcherListener); it gets
 * each event's JSON.
 */
public interface IUnityListener {
    void sendToUnity(String json);
}
