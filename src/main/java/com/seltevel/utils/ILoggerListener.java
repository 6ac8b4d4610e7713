package com.seltevel.utils;

/**
 * Receives every debug message {@link Logger} prints; the engine implements it.
 */
public interface ILoggerListener {
    void onLog(String message);
}
