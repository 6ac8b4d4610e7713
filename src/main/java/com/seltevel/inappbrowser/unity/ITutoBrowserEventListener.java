package com.seltevel.inappbrowser.unity;

/**
 * The browser's events to the engine, which implements this listener.
 */
public interface ITutoBrowserEventListener {
    void onBrowserStartedLoading(String url);

    void onBrowserFinishedLoading(String url);

    void onBrowserFinishedLoadingWithError(String url, String error);

    void onBrowserHttpResponse(String url, String status_code);

    void onBrowserJSCallback(String result);

    void onBrowserClosed();

    /** A subview's event by name, such as "OnSubviewFinishedLoading", with up to two arguments. */
    void onSubviewEvent(int subview_id, String event_name, String arg1, String arg2);
}
