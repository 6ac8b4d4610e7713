/*
 * Takes strings that page JavaScript passes through the @JavascriptInterface method and forwards
 * them to the listener held in EventDispatcher. An instance built with a subview id reports them
 * as an "OnSubviewJSCallback" subview event; the no-argument instance reports them as a browser JS
 * callback.
 */
package com.seltevel.inappbrowser.data;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.seltevel.inappbrowser.unity.EventDispatcher;

public class JavascriptBridge {
    private static final String TAG = "TutoInAppBrowser";
    /**
     * Null marks the full-screen browser instance, and that choice sets which listener method
     * sendToUnity calls.
     */
    private Integer subviewId = null;
    public JavascriptBridge() { }
    public JavascriptBridge(int subviewId) {
        this.subviewId = subviewId;
    }

    @JavascriptInterface
    public void sendToUnity(String message) {
        Log.d(TAG, "jsinterface.sendToUnity: " + message);
        // When no listener is registered yet, the message is only logged and then dropped. Nothing
        // is queued for later.
        if (EventDispatcher.event_listener == null) return;

        if (subviewId != null) {
            EventDispatcher.event_listener.onSubviewEvent(
                    subviewId,
                    "OnSubviewJSCallback",
                    message,
                    null
            );
        } else {
            EventDispatcher.event_listener.onBrowserJSCallback(message);
        }
    }
}
