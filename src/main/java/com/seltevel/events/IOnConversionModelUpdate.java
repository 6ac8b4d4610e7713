package com.seltevel.events;

/**
 * Told when a Custom promotion's click published its conversion model (UnityBridge.getConversionModelJson
 * reads it); the engine implements this listener.
 */
public interface IOnConversionModelUpdate {
    void onConversionUpdate();
}
