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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Proxy;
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
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webView(Activity browser) {
        return browser.findViewById(R.id.BrowserWebView);
    }

    @Test
    public void openUrlShowsThePageAndItsEventsAndCloseButtonReachTheEngine() {
        DisplayOptions options = DisplayOptions.getDefault();
        options.fullscreen_close_button_enabled = true;
        UnityBridge.openURL("https://example.com/", options);
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        WebView web = webView(browser.get());
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(UnityBridge.isInAppBrowserOpened());
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.BrowserCloseButton).getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/", null);
        client.onPageFinished(web, "https://example.com/");
        client.onReceivedError(web, -2, "host lookup", "https://example.com/x");
        client.onPageFinished(web, "https://example.com/x");
        assertEquals(Arrays.asList("onBrowserStartedLoading[https://example.com/]", "onBrowserFinishedLoading[https://example.com/]",
                "onBrowserFinishedLoadingWithError[https://example.com/x, host lookup]"), events);

        browser.get().findViewById(R.id.BrowserCloseButton).performClick();
        for (int frame = 0; frame < 60; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals("onBrowserClosed", events.get(3));
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void requestsReachTheOpenBrowserAndAreDroppedWhileItIsClosed() {
        UnityBridge.executeJS("document.title");
        UnityBridge.closeBrowser();
        assertNull(started());

        UnityBridge.loadHTML("<h1>Hi</h1>", DisplayOptions.getDefault());
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        WebView web = webView(browser.get());
        assertEquals("<h1>Hi</h1>", shadowOf(web).getLastLoadData().data);
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("jsinterface")).sendToUnity("hi");
        UnityBridge.executeJS("document.title");
        browser.newIntent(started());
        assertEquals("document.title", shadowOf(web).getLastEvaluatedJavascript());
        UnityBridge.closeBrowser();
        browser.newIntent(started());
        assertTrue(browser.get().isFinishing());
        assertEquals(List.of("onBrowserJSCallback[hi]", "onBrowserClosed"), events);
    }

    @Test
    public void linkOfAnotherAppIsHandedToItAndTheBrowserCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        UnityBridge.openURL("market://details?id=com.example", DisplayOptions.getDefault());
        ActivityController<TutoWebViewActivity> browser = Robolectric.buildActivity(TutoWebViewActivity.class, started()).setup();
        assertEquals("market://details?id=com.example", started().getDataString());
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void subviewShowsQueuedUrlInItsFrameAndSendsItsEvents() {
        int handle = UnityBridge.createSubview();
        DisplayOptions options = DisplayOptions.getDefault();
        options.subview_close_button_enabled = true;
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
        assertEquals(screenWidth - 310, frame.rightMargin);

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/sub", null);
        client.onPageFinished(web, "https://example.com/sub");
        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("jsinterface")).sendToUnity("hi");
        content.findViewById(R.id.BrowserSubviewCloseButton).performClick();
        assertEquals(Arrays.asList("onSubviewEvent[" + handle + ", OnSubviewStartedLoading, https://example.com/sub, null]",
                "onSubviewEvent[" + handle + ", OnSubviewFinishedLoading, https://example.com/sub, null]",
                "onSubviewEvent[" + handle + ", OnSubviewJSCallback, hi, null]",
                "onSubviewEvent[" + handle + ", OnSubviewCloseButtonTapped, null, null]"), events);

        UnityBridge.hideSubview(handle, false);
        assertNull(content.findViewById(R.id.BrowserSubviewWebView));
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        assertSame(web, content.findViewById(R.id.BrowserSubviewWebView));
        UnityBridge.destroySubview(handle);
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        assertNull(content.findViewById(R.id.BrowserSubviewWebView));
    }

    @Test
    public void subviewHiddenBeforeItsPageLoadedIsRebuiltOnShow() {
        int handle = UnityBridge.createSubview();
        UnityBridge.loadSubviewHtml(handle, "<p>a</p>");
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        ViewGroup content = engine.findViewById(android.R.id.content);
        WebView first = content.findViewById(R.id.BrowserSubviewWebView);
        assertEquals("<p>a</p>", shadowOf(first).getLastLoadData().data);
        UnityBridge.hideSubview(handle, false);
        assertTrue(shadowOf(first).wasDestroyCalled());
        UnityBridge.loadSubviewUrl(handle, "https://example.com/b");
        UnityBridge.showSubview(handle, 0, 0, 100, 100);
        WebView second = content.findViewById(R.id.BrowserSubviewWebView);
        assertNotNull(second);
        assertFalse(first == second);
        assertEquals("https://example.com/b", shadowOf(second).getLastLoadedUrl());
    }
}
