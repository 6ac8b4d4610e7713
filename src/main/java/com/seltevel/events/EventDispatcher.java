/*
 * Fans ad lifecycle events out to listeners. There are five static lists, one per ad kind (static,
 * panel, playable, video and video interstitial), and a single conversion-model callback slot.
 * Callers register with the addListener overloads. The send* routers take an AdLoader type code
 * and pick the per-kind method, which walks that kind's list in registration order and calls the
 * matching callback on the caller's thread. Opened, closed and completed have no router and must
 * be called per kind. All state is static and shared by every caller, so nothing is ever
 * instantiated.
 */
package com.seltevel.events;

import com.seltevel.ads.adloader.AdLoader;

import java.util.ArrayList;

public class EventDispatcher {
    /**
     * A single slot, not a list: setConversionModelUpdateListener overwrites any earlier callback,
     * and null switches notification off.
     */
    private static IOnConversionModelUpdate conversion_model_update = null;

    /**
     * Each list keeps insertion order, which is the order its callbacks run. The fields are final,
     * so listeners leave a list only through removeListener.
     */
    private static final ArrayList<IStaticAdEventListener> static_ad_listeners = new ArrayList<IStaticAdEventListener>();
    private static final ArrayList<IPanelAdEventListener> panel_ad_listeners = new ArrayList<IPanelAdEventListener>();
    private static final ArrayList<IPlayableAdEventListener> playable_ad_listeners = new ArrayList<IPlayableAdEventListener>();
    private static final ArrayList<IVideoAdEventListener> video_ad_listeners = new ArrayList<IVideoAdEventListener>();
    private static final ArrayList<IVideoInterstitialAdEventListener> video_interstitial_ad_listeners = new ArrayList<IVideoInterstitialAdEventListener>();

    /**
     * The overload is picked at compile time from the argument's declared type. A reference whose
     * type implements two of these interfaces makes the call ambiguous and must be cast. There is
     * no duplicate check, so a listener added twice gets every static event twice.
     */
    public static void addListener(IStaticAdEventListener static_event_listener) {
        static_ad_listeners.add(static_event_listener);
    }

    public static void addListener(IPanelAdEventListener panel_event_listener) {
        panel_ad_listeners.add(panel_event_listener);
    }

    /**
     * Playable listeners live in their own list, apart from video listeners, so a video listener
     * hears nothing from the playable dispatch methods.
     */
    public static void addListener(IPlayableAdEventListener video_event_listener) {
        playable_ad_listeners.add(video_event_listener);
    }

    public static void addListener(IVideoAdEventListener video_event_listener) {
        video_ad_listeners.add(video_event_listener);
    }

    public static void addListener(IVideoInterstitialAdEventListener interstitial_event_listener) {
        video_interstitial_ad_listeners.add(interstitial_event_listener);
    }

    /**
     * Runs the callback directly and only if one is set. With no callback set, the call returns
     * quietly.
     */
    public static void conversionModelUpdate() {
        if (EventDispatcher.conversion_model_update != null) {
            EventDispatcher.conversion_model_update.onConversionUpdate();
        }
    }

    /**
     * Each dispatch loop walks the live list with for-each. A callback must not add or remove
     * listeners of the same kind, or the ArrayList iterator throws ConcurrentModificationException
     * on its next step. An exception from any listener ends the loop and reaches the caller, and
     * later listeners are skipped.
     */
    public static void panelClick() {
        for (IPanelAdEventListener listener: panel_ad_listeners) {
            listener.panelClick();
        }
    }

    /**
     * The message reaches every panel listener unchanged. Nothing here checks it, so null is
     * passed through as is.
     */
    public static void panelError(String message) {
        for (IPanelAdEventListener listener: panel_ad_listeners) {
            listener.panelError(message);
        }
    }

    public static void panelLoaded() {
        for (IPanelAdEventListener listener: panel_ad_listeners) {
            listener.panelLoaded();
        }
    }

    public static void panelNofill() {
        for (IPanelAdEventListener listener: panel_ad_listeners) {
            listener.panelNofill();
        }
    }

    public static void panelShow() {
        for (IPanelAdEventListener listener: panel_ad_listeners) {
            listener.panelShow();
        }
    }

    /**
     * Reached from sendAdCachedEvent with AD_TYPE_PLAYABLE, or called directly.
     */
    public static void playableCached() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableCached();
        }
    }

    public static void playableClicked() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableClicked();
        }
    }

    /**
     * None of the send* routers reaches closed, completed or opened for any kind. Code that shows
     * an ad has to call these per-kind methods itself.
     */
    public static void playableClosed() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableClosed();
        }
    }

    public static void playableCompleted() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableCompleted();
        }
    }

    public static void playableError(String message) {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableError(message);
        }
    }

    public static void playableLoaded() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableLoaded();
        }
    }

    public static void playableNoFill() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableNoFill();
        }
    }

    public static void playableOpened() {
        for (IPlayableAdEventListener listener: playable_ad_listeners) {
            listener.playableOpened();
        }
    }

    /**
     * ArrayList.remove(Object) matches by equals and drops only the first match. Removing a
     * listener that was never added changes nothing.
     */
    public static void removeListener(IStaticAdEventListener static_event_listener) {
        static_ad_listeners.remove(static_event_listener);
    }

    public static void removeListener(IPanelAdEventListener panel_event_listener) {
        panel_ad_listeners.remove(panel_event_listener);
    }

    public static void removeListener(IPlayableAdEventListener video_event_listener) {
        playable_ad_listeners.remove(video_event_listener);
    }

    public static void removeListener(IVideoAdEventListener video_event_listener) {
        video_ad_listeners.remove(video_event_listener);
    }

    public static void removeListener(IVideoInterstitialAdEventListener interstitial_event_listener) {
        video_interstitial_ad_listeners.remove(interstitial_event_listener);
    }

    public static void sendAdCachedEvent(int ad_type) {
        // Only static, video, video interstitial and playable dispatch here. Any other value,
        // panel included, returns without notifying anyone.
        switch (ad_type) {
            case AdLoader.AD_TYPE_STATIC: staticCached(); break;
            case AdLoader.AD_TYPE_VIDEO: videoCached(); break;
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL: videoInterstitialCached(); break;
            case AdLoader.AD_TYPE_PLAYABLE: playableCached(); break;
        }
    }

    public static void sendAdClickEvent(int ad_type) {
        // This switch is the only one that reaches all five types, including panel. Unknown codes
        // are ignored.
        switch (ad_type) {
            case AdLoader.AD_TYPE_STATIC: staticClicked(); break;
            case AdLoader.AD_TYPE_VIDEO: videoClicked(); break;
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL: videoInterstitialClicked(); break;
            case AdLoader.AD_TYPE_PANEL: panelClick(); break;
            case AdLoader.AD_TYPE_PLAYABLE: playableClicked(); break;
        }
    }

    /**
     * Example: sendAdLoadedEvent(AdLoader.AD_TYPE_PANEL) selects panelLoaded, which calls
     * panelLoaded on each panel listener in the order they were added. A code with no matching
     * case leaves the switch and nobody is notified.
     */
    public static void sendAdLoadedEvent(int ad_type) {
        switch (ad_type) {
            case AdLoader.AD_TYPE_STATIC: staticLoaded(); break;
            case AdLoader.AD_TYPE_VIDEO: videoLoaded(); break;
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL: videoInterstitialLoaded(); break;
            case AdLoader.AD_TYPE_PANEL: panelLoaded(); break;
            case AdLoader.AD_TYPE_PLAYABLE: playableLoaded(); break;
        }
    }

    /**
     * Routes like sendAdLoadedEvent and forwards the same message to whichever kind's listeners
     * the type code selects.
     */
    public static void sendErrorEvent(int ad_type, String message) {
        switch (ad_type) {
            case AdLoader.AD_TYPE_STATIC: staticError(message); break;
            case AdLoader.AD_TYPE_VIDEO: videoError(message); break;
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL: videoInterstitialError(message); break;
            case AdLoader.AD_TYPE_PANEL: panelError(message); break;
            case AdLoader.AD_TYPE_PLAYABLE: playableError(message); break;
        }
    }

    /**
     * Covers the same five type codes as the loaded and error routers. Each case calls that kind's
     * no-fill method.
     */
    public static void sendNoFillEvent(int ad_type) {
        switch (ad_type) {
            case AdLoader.AD_TYPE_STATIC: staticNoFill(); break;
            case AdLoader.AD_TYPE_VIDEO: videoNoFill(); break;
            case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL: videoInterstitialNoFill(); break;
            case AdLoader.AD_TYPE_PANEL: panelNofill(); break;
            case AdLoader.AD_TYPE_PLAYABLE: playableNoFill(); break;
        }
    }

    /**
     * Only one callback is held at a time. A later call replaces it, and passing null makes
     * conversionModelUpdate a no-op.
     */
    public static void setConversionModelUpdateListener(IOnConversionModelUpdate conversion_model_update) {
        EventDispatcher.conversion_model_update = conversion_model_update;
    }

    /**
     * The static-kind methods start here. staticCached is reached from sendAdCachedEvent with
     * AD_TYPE_STATIC, or called directly.
     */
    public static void staticCached() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticCached();
        }
    }

    public static void staticClicked() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticClicked();
        }
    }

    /**
     * No router reaches staticClosed, so static-ad display code must call it directly.
     */
    public static void staticClosed() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticClosed();
        }
    }

    public static void staticError(String message) {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticError(message);
        }
    }

    public static void staticLoaded() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticLoaded();
        }
    }

    public static void staticNoFill() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticNoFill();
        }
    }

    public static void staticOpened() {
        for (IStaticAdEventListener listener: static_ad_listeners) {
            listener.staticOpened();
        }
    }

    /**
     * Video and video interstitial keep separate lists. An object that wants both must register
     * once under each interface, cast so the right overload is picked.
     */
    public static void videoCached() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoCached();
        }
    }

    public static void videoClicked() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoClicked();
        }
    }

    public static void videoClosed() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoClosed();
        }
    }

    /**
     * Completed callbacks exist only for the video, video interstitial and playable kinds. The
     * static and panel listener lists have no completed dispatch here.
     */
    public static void videoCompleted() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoCompleted();
        }
    }

    public static void videoError(String message) {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoError(message);
        }
    }

    /**
     * Reached from sendAdCachedEvent with AD_TYPE_VIDEO_INTERSTITIAL. It notifies only
     * interstitial listeners, never the plain video list.
     */
    public static void videoInterstitialCached() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialCached();
        }
    }

    public static void videoInterstitialClicked() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialClicked();
        }
    }

    public static void videoInterstitialClosed() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialClosed();
        }
    }

    public static void videoInterstitialCompleted() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialCompleted();
        }
    }

    /**
     * Reached from sendErrorEvent with AD_TYPE_VIDEO_INTERSTITIAL. The message passes through
     * unchanged.
     */
    public static void videoInterstitialError(String message) {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialError(message);
        }
    }

    public static void videoInterstitialLoaded() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialLoaded();
        }
    }

    public static void videoInterstitialNoFill() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialNoFill();
        }
    }

    /**
     * Like the other opened methods, this is reachable only by a direct call.
     */
    public static void videoInterstitialOpened() {
        for (IVideoInterstitialAdEventListener listener: video_interstitial_ad_listeners) {
            listener.videoInterstitialOpened();
        }
    }

    public static void videoLoaded() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoLoaded();
        }
    }

    /**
     * Reached from sendNoFillEvent with AD_TYPE_VIDEO. With no video listeners registered, the
     * loop body never runs and nothing happens.
     */
    public static void videoNoFill() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoNoFill();
        }
    }

    /**
     * Called directly. It has no router and does not touch the interstitial list.
     */
    public static void videoOpened() {
        for (IVideoAdEventListener listener: video_ad_listeners) {
            listener.videoOpened();
        }
    }
}
