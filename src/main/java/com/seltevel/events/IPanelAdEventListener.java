package com.seltevel.events;

/**
 * The panel ad events; the engine implements this listener and adds it through UnityBridge.
 */
public interface IPanelAdEventListener {
    void panelClick();

    void panelError(String message);

    void panelLoaded();

    void panelNofill();

    void panelShow();
}
