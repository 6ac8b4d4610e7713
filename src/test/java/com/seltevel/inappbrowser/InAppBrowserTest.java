/*
 * Robolectric tests for the in-app browser: a full-screen TutoWebViewActivity and subviews
 * embedded in the engine activity's content view, both driven through the static UnityBridge.
 * setUp builds a UnityPlayerActivity as the engine, hands it to the bridge and installs a proxy
 * delegate that records each callback as its method name plus arguments. Bridge calls that need
 * the full-screen browser start an intent, which the test takes with started() and feeds to
 * buildActivity or newIntent. WebViewClient callbacks are invoked by hand to stand for page
 * loading. tearDown clears the static listener and displayed flag so that each test begins with no
 * browser shown.
 */
package com.seltevel.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.seltevel.inappbrowser.data.DisplayOptions;
import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.unity.EventDispatcher;
import com.seltevel.inappbrowser.unity.ITutoBrowserEventListener;
import com.seltevel.inappbrowser.unity.UnityBridge;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.Device;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    private final List<String> events = new ArrayList<>();
    private Activity engine;

    @Before
    public void setUp() {
        Device.setUp(RuntimeEnvironment.getApplication());
        engine = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityBridge.setActivity(engine);
        UnityBridge.setDelegate((ITutoBrowserEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ITutoBrowserEventListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    @After
    public void tearDown() {
        EventDispatcher.event_listener = null;
        TutoWebViewActivity.is_browser_displayed = false;
    }

    private Intent started() {
        // Removes and returns the next intent the application started, or null if there is none,
        // so each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webView(Activity browser) {
        return browser.findViewById(R.id.BrowserWebView);
    }

    /** The page of the web view's last loadData, decoded as a WebView decodes that data URL. */
    private static String page(WebView web) {
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // Base64 data is decoded as UTF-8. Otherwise the data is treated as percent-encoded:
        // prefixing "data:," and taking the decoded scheme-specific part yields ",text", and
        // substring(1) drops the comma. For example, "50%25%20off" becomes "50% off".
        return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.parse("data:," + data.data).getSchemeSpecificPart().substring(1);
    }

    @Test
    public void openUrlShowsThePageAndItsEventsAndCloseButtonReachTheEngine() {
        DisplayOptions options = DisplayOptions.getDefault();
        // Turns on the full-screen close button, which is then checked to be visible.
        options.fullscreen_close_button_enabled = true;
        UnityBridge.openURL("https://example.com/", options);
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        WebView web = webView(browser.get());
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        // Scripts of a file page may not read other files.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(UnityBridge.isInAppBrowserOpened());
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.BrowserCloseButton).getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/", null);
        client.onPageFinished(web, "https://example.com/");
        // Error code -2 with its description and URL. The onPageFinished that follows for that URL
        // adds no second finished event, so exactly three events are expected.
        client.onReceivedError(web, -2, "host lookup", "https://example.com/x");
        client.onPageFinished(web, "https://example.com/x");
        assertEquals(Arrays.asList("onBrowserStartedLoading[https://example.com/]", "onBrowserFinishedLoading[https://example.com/]",
                "onBrowserFinishedLoadingWithError[https://example.com/x, host lookup]"), events);

        browser.get().findViewById(R.id.BrowserCloseButton).performClick();
        // Sixty frames of 16 ms give about 960 ms of looper time, so delayed main-looper work from
        // the close can run before the event and finishing are checked.
        for (int frame = 0; frame < 60; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Skips the three loading events recorded earlier.
        assertEquals(List.of("onBrowserClosed"), events.subList(3, events.size()));
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void requestsReachTheOpenBrowserAndAreDroppedWhileItIsClosed() {
        // No browser is open yet, so neither call starts an activity; both are dropped rather than
        // kept for later.
        UnityBridge.executeJS("document.title");
        UnityBridge.closeBrowser();
        assertNull(started());

        UnityBridge.loadHTML("<h1>50% off #1</h1>", DisplayOptions.getDefault());
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        WebView web = webView(browser.get());
        // The percent sign and "#" are special in data URLs, so an exact round trip shows that the
        // HTML reaches the page intact.
        assertEquals("<h1>50% off #1</h1>", page(web));
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("jsinterface")).sendToUnity("hi");
        UnityBridge.executeJS("document.title");
        // With the browser open, executeJS starts a new intent, and delivering it to the existing
        // activity makes it evaluate the script.
        browser.newIntent(started());
        assertEquals("document.title", shadowOf(web).getLastEvaluatedJavascript());
        UnityBridge.closeBrowser();
        browser.newIntent(started());
        assertTrue(browser.get().isFinishing());
        // The earlier executeJS left no trace, and no loading events appear because no client
        // callbacks were invoked in this test.
        assertEquals(List.of("onBrowserJSCallback[hi]", "onBrowserClosed"), events);
    }

    @Test
    public void linkOfAnotherAppIsHandedToItAndTheBrowserCloses() {
        // Lets startActivity accept the market intent even though no activity resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        UnityBridge.openURL("market://details?id=com.example", DisplayOptions.getDefault());
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        // The browser starts a second intent for the market link and finishes itself.
        assertEquals("market://details?id=com.example", started().getDataString());
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void subviewShowsQueuedUrlInItsFrameAndSendsItsEvents() {
        int handle = UnityBridge.createSubview();
        DisplayOptions options = DisplayOptions.getDefault();
        options.subview_close_button_enabled = true;
        // Options and the URL set before showSubview take effect when the subview is shown.
        UnityBridge.setSubviewDisplayOptions(handle, options);
        UnityBridge.loadSubviewUrl(handle, "https://example.com/sub");
        UnityBridge.showSubview(handle, 10, 20, 300, 400);

        ViewGroup content = engine.findViewById(android.R.id.content);
        WebView web = content.findViewById(R.id.BrowserSubviewWebView);
        assertEquals("https://example.com/sub", shadowOf(web).getLastLoadedUrl());
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) web.getLayoutParams();
        int screenWidth = engine.getResources().getDisplayMetrics().widthPixels;
        assertEquals(10, frame.leftMargin);
        assertEquals(20, frame.topMargin);
        // The right margin is the screen width minus x plus width. With a 1080-pixel-wide screen,
        // that is 1080 - 310 = 770.
        assertEquals(screenWidth - 310, frame.rightMargin);

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/sub", null);
        client.onPageFinished(web, "https://example.com/sub");
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("jsinterface")).sendToUnity("hi");
        content.findViewById(R.id.BrowserSubviewCloseButton).performClick();
        // All subview events go through onSubviewEvent with the handle, the event name, a payload
        // that is null for the close tap, and a null fourth argument.
        assertEquals(Arrays.asList("onSubviewEvent[" + handle + ", OnSubviewStartedLoading, https://example.com/sub, null]",
                "onSubviewEvent[" + handle + ", OnSubviewFinishedLoading, https://example.com/sub, null]",
                "onSubviewEvent[" + handle + ", OnSubviewJSCallback, hi, null]",
                "onSubviewEvent[" + handle + ", OnSubviewCloseButtonTapped, null, null]"), events);

        // The page here finished loading, so hiding only detaches the web view, and the next show
        // re-attaches the same instance.
        UnityBridge.hideSubview(handle, false);
        assertNull(content.findViewById(R.id.BrowserSubviewWebView));
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        assertSame(web, content.findViewById(R.id.BrowserSubviewWebView));
        UnityBridge.destroySubview(handle);
        // After destroySubview the handle no longer shows anything.
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        assertNull(content.findViewById(R.id.BrowserSubviewWebView));
    }

    @Test
    public void subviewHiddenBeforeItsPageLoadedIsRebuiltOnShow() {
        int handle = UnityBridge.createSubview();
        UnityBridge.loadSubviewHtml(handle, "<p>100% #a</p>");
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        ViewGroup content = engine.findViewById(android.R.id.content);
        WebView first = content.findViewById(R.id.BrowserSubviewWebView);
        assertEquals("<p>100% #a</p>", page(first));
        // This page never got onPageFinished, so hiding destroys its web view, and the next show
        // builds a new one that loads the URL set after the hide.
        UnityBridge.hideSubview(handle, false);
        assertTrue(shadowOf(first).wasDestroyCalled());
        UnityBridge.loadSubviewUrl(handle, "https://example.com/b");
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        WebView second = content.findViewById(R.id.BrowserSubviewWebView);
        assertNotNull(second);
        assertFalse(first == second);
        assertEquals("https://example.com/b", shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void subviewWhoseWebViewIsGoneKeepsCallsForItsNextShow() throws Exception {
        int handle = UnityBridge.createSubview();
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        ViewGroup content = engine.findViewById(android.R.id.content);
        WebView first = content.findViewById(R.id.BrowserSubviewWebView);
        // The renderer dies: its WebView is dropped.
        shadowOf(first).getWebViewClient().onRenderProcessGone(first, new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        });
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertNull(content.findViewById(R.id.BrowserSubviewWebView));

        // From the engine's thread: a hide that destroys the unloaded page, then calls queued behind it.
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        // Calls made from this non-main thread take effect only once the main looper runs, hence
        // idling it for one second after the join. The URL load queued after the hide must survive
        // for the final show.
        Thread engine_thread = new Thread(() -> {
            UnityBridge.hideSubview(handle, false);
            UnityBridge.loadSubviewUrl(handle, "https://example.com/b");
            UnityBridge.clearSubviewCache(handle);
        });
        engine_thread.start();
        engine_thread.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        assertEquals("https://example.com/b", shadowOf((WebView) content.findViewById(R.id.BrowserSubviewWebView)).getLastLoadedUrl());
    }
}
