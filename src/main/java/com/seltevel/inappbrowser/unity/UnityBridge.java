/*
 * Static entry points that Unity calls to drive the full-screen browser and any number of embedded
 * subviews. Full-screen requests are sent as Intents to TutoWebViewActivity, with a "request"
 * extra naming the action, and those Intents are started from UnityPlayer.currentActivity.
 * Subviews live in a concurrent map keyed by integer handles from createSubview, and every other
 * subview method looks up its handle there. setActivity must run before createSubview, because new
 * subviews are built with the stored activity.
 */
package com.seltevel.inappbrowser.unity;

import android.app.Activity;
import android.content.Intent;

import com.seltevel.inappbrowser.TutoWebViewActivity;
import com.seltevel.inappbrowser.TutoWebViewSubView;
import com.seltevel.inappbrowser.data.DisplayOptions;
import com.seltevel.inappbrowser.data.Rect;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnityBridge {

    /**
     * Handle-to-subview table. ConcurrentHashMap allows lookups and removals from any thread
     * without extra locking.
     */
    private static final ConcurrentHashMap<Integer, TutoWebViewSubView> controllers =
            new ConcurrentHashMap<>();
    /**
     * Each createSubview call takes the next value: the first call returns 1, the second returns
     * 2, and so on.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Only subview creation uses this activity. Full-screen requests use
     * UnityPlayer.currentActivity instead.
     */
    private static Activity currentActivity;

    public static void setDelegate(ITutoBrowserEventListener del) { EventDispatcher.event_listener = del; }
    public static void setActivity(Activity activity) { currentActivity = activity; }

    public static void setDisplayOptions(final DisplayOptions options) {
        TutoWebViewActivity.setDisplayOptions(options);
    }

    /**
     * The display options are stored statically before the activity starts, so the activity finds
     * them when it handles the "openURL" request. A null or empty URL is ignored.
     */
    public static void openURL(final String url, final DisplayOptions display_options) {
        if (url == null || url.isEmpty()) return;

        TutoWebViewActivity.setDisplayOptions(display_options);
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), TutoWebViewActivity.class)
                .putExtra("request", "openURL")
                .putExtra("url", url);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void loadHTML(final String html, final DisplayOptions display_options) {
        if (html == null || html.isEmpty()) return;
        TutoWebViewActivity.setDisplayOptions(display_options);

        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), TutoWebViewActivity.class)
                .putExtra("request", "loadHTML")
                .putExtra("html", html);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * This request, and the two after it, are forwarded only while the browser is marked as
     * displayed. Otherwise they are dropped, not queued. Each one reaches the running activity by
     * starting it again with a new "request" extra.
     */
    public static void executeJS(final String js) {
        if (js == null || js.isEmpty()) return;
        if (!TutoWebViewActivity.is_browser_displayed) return;

        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), TutoWebViewActivity.class)
                .putExtra("request", "executeJS")
                .putExtra("js_command", js);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void clearCache() {
        if (!TutoWebViewActivity.is_browser_displayed) return;

        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), TutoWebViewActivity.class)
                .putExtra("request", "clearCache");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void closeBrowser() {
        if (!TutoWebViewActivity.is_browser_displayed) return;

        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), TutoWebViewActivity.class)
                .putExtra("request", "closeBrowser");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static boolean isInAppBrowserOpened() {
        return TutoWebViewActivity.is_browser_displayed;
    }

    /**
     * The subview is built with whatever setActivity last stored, so setActivity must have been
     * called first.
     */
    public static int createSubview() {
        int id = nextId.getAndIncrement();
        controllers.put(id, new TutoWebViewSubView(currentActivity, id));
        return id;
    }

    /**
     * This method and the other handle-based methods do nothing for an unknown handle or one
     * already destroyed.
     */
    public static void setSubviewDisplayOptions(final int handle, final DisplayOptions options) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            c.setDisplayOptions(options);
        }
    }
    public static void showSubview(final int handle, final int x, final int y, final int w, final int h) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            // show and resizeSubview both pack x, y, w and h into a Rect. Resizing goes through
            // resizeOnMainThread.
            c.show(new Rect(x, y, w, h));
        }
    }

    public static void resizeSubview(final int handle, final int x, final int y, final int w, final int h) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            c.resizeOnMainThread(new Rect(x, y, w, h));
        }
    }

    public static void hideSubview(final int handle, final boolean destroyWebview) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            c.hide(destroyWebview);
        }
    }

    /**
     * The entry is removed before hiding, so later calls with this handle become no-ops. It then
     * hides with destroyWebview set to true.
     */
    public static void destroySubview(final int handle) {
        TutoWebViewSubView c = controllers.remove(handle);
        if (c != null) {
            c.hide(true);
        }
    }

    public static void loadSubviewUrl(int handle, String url) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            c.loadUrl(url);
        }
    }

    public static void loadSubviewHtml(int handle, String html) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) {
            c.loadHtml(html);
        }
    }

    public static void executeSubviewJS(int handle, String js) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) c.executeJs(js);
    }

    public static void clearSubviewCache(int handle) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) c.clearCache();
    }

    /**
     * Sets the image for the full-screen activity. Subviews take their own image per handle
     * through setSubviewCloseButtonImage.
     */
    public static void setCloseButtonImage(final byte[] image) {
        TutoWebViewActivity.setCloseButtonImage(image);
    }

    public static void setSubviewCloseButtonImage(final int handle, final byte[] image) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) c.setCloseButtonImage(image);
    }

    public static void hideSubviewCloseButton(final int handle) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) c.hideCloseButton();
    }

    public static void showSubviewCloseButton(final int handle) {
        TutoWebViewSubView c = controllers.get(handle);
        if (c != null) c.showCloseButton();
    }
}
