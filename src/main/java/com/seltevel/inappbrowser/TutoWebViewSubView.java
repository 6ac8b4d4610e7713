/*
 * Shows a WebView panel over the activity's content frame and reports its page events to the
 * shared EventDispatcher listener, tagged with subviewId. Public methods can be called from any
 * thread. Each posts its work to the UI thread, and some first check a field on the calling
 * thread. A URL or HTML string requested before any WebView exists is held in openUrl/openHtml
 * until show. show builds the layout lazily through initLayout, sets the margins, loads the
 * content and attaches the panel. hide detaches the panel, and it destroys the WebView when no
 * real page ever finished loading, so the next show builds a fresh one.
 */
package com.seltevel.inappbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.seltevel.inappbrowser.data.DisplayOptions;
import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.data.Rect;
import com.seltevel.inappbrowser.unity.EventDispatcher;

import java.nio.charset.StandardCharsets;

// Provides an overlay browser view (WebView) with a customizable close button
// for showing a URL panel inside the app, coupled with Unity.
public class TutoWebViewSubView {

    private static final String TAG = "TutoInAppBrowser";
    /**
     * Used both to blank the page on hide and to filter out that navigation's start and finish
     * callbacks, so the listener never sees them and pageLoadedSuccessfully is left unchanged.
     */
    private static final String BLANK_URL = "about:blank";

    private ImageButton close_button;
    private WebView web_view;
    private View view_panel;
    /**
     * True from initLayout until destroyWebView. It stops a second inflation, and show combines it
     * with isOpen to tell a re-show from a first show.
     */
    private boolean initialized = false;
    private final Activity parent_activity;
    private final ViewGroup root_view;
    /**
     * openUrl and openHtml hold content that has not been loaded yet. At most one is non-null,
     * because each loader nulls the other. show consumes the one that is set and clears it.
     */
    private String openUrl = null;
    private String openHtml = null;
    // Last content actually loaded into the WebView; used on re-show when
    // media-on-hide is enabled to restore the page that was blanked on hide.
    private String lastLoadedUrl = null;
    private String lastLoadedHtml = null;
    /**
     * Written only inside UI-thread tasks (show, hide, destroyWebView); isVisible reads it
     * directly.
     */
    private boolean isOpen;
    /**
     * Replaced by setDisplayOptions and read at resize, show and hide time, so a change applies at
     * the next such call.
     */
    private DisplayOptions display_options = DisplayOptions.getDefault();
    /**
     * Never cleared, so initLayout applies it again each time the layout is rebuilt after
     * destroyWebView.
     */
    private byte[] pending_close_button_image = null;
    private final int subviewId;
    /**
     * Set by a non-blank onPageFinished and reset by a non-blank onPageStarted. hide uses it to
     * decide whether to keep the WebView.
     */
    private boolean pageLoadedSuccessfully = false;

    public TutoWebViewSubView(Activity parent_activity, int subviewId) {
        this.parent_activity = parent_activity;
        this.subviewId = subviewId;
        // The panel is added to and removed from this content frame, so it sits on top of the
        // activity's own views.
        this.root_view = parent_activity.findViewById(android.R.id.content);
        this.isOpen = false;
    }

    private void applyCloseButtonImage(final byte[] imageData) {
        // decodeByteArray returns null for data it cannot decode; the button then keeps its
        // current image.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            close_button.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the object to its state before the first initLayout, so the next show inflates a new
     * panel. Pending openUrl/openHtml survive, but lastLoadedUrl/lastLoadedHtml are cleared, so a
     * later show cannot restore the old page.
     */
    private void destroyWebView() {
        if (view_panel != null) {
            root_view.removeView(view_panel);
        }
        if (web_view != null) {
            web_view.stopLoading();
            web_view.destroy();
            web_view = null;
        }
        view_panel = null;
        close_button = null;
        initialized = false;
        pageLoadedSuccessfully = false;
        isOpen = false;
        lastLoadedUrl = null;
        lastLoadedHtml = null;
    }

    /**
     * Events are dropped when no listener is registered.
     */
    private void dispatchSubviewEvent(String eventName, String arg1, String arg2) {
        if (EventDispatcher.event_listener != null) {
            EventDispatcher.event_listener.onSubviewEvent(subviewId, eventName, arg1, arg2);
        }
    }

    /**
     * clearCache(true) also removes the on-disk cache files, not only the in-memory one. All three
     * calls assume web_view is non-null, so callers check it first.
     */
    private void doClearCache() {
        web_view.clearHistory();
        web_view.clearFormData();
        web_view.clearCache(true);
    }

    /**
     * Each call writes the whole configuration and then returns the settings object. It is called
     * once per new WebView, from setWebClient.
     */
    private WebSettings getWebSettings() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Every load goes to the network instead of the HTTP cache. A reload on re-show therefore
        // fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets pages start audio or video without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        return webSettings;
    }

    /**
     * Runs on the UI thread from show. It creates the WebView and the close button together and
     * wires the clients, so every other UI method can assume both exist once initialized is true.
     */
    private void initLayout() {
        if (initialized) return;
        initialized = true;

        LayoutInflater inflater = parent_activity.getLayoutInflater();
        // With a null root the attachToRoot flag has no effect, so the panel stays detached until
        // show adds it to root_view.
        view_panel = inflater.inflate(R.layout.browser_subview, null, true);
        web_view = view_panel.findViewById(R.id.BrowserSubviewWebView);
        close_button = view_panel.findViewById(R.id.BrowserSubviewCloseButton);
        // A tap only reports the event; hiding the panel is left to the listener.
        close_button.setOnClickListener(view -> onCloseButtonTapped());
        if (pending_close_button_image != null) {
            applyCloseButtonImage(pending_close_button_image);
        }
        setWebClient();
    }

    private void onCloseButtonTapped() {
        dispatchSubviewEvent("OnSubviewCloseButtonTapped", null, null);
    }

    /**
     * The cast requires the WebView's layout params to be RelativeLayout.LayoutParams. The close
     * button is laid out again afterwards because its rules align it to the WebView's edges.
     */
    private void resize(final Rect rect) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) web_view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = rect.marginLeft;
            layoutParams.rightMargin = rect.marginRight;
            layoutParams.topMargin = rect.marginTop;
            layoutParams.bottomMargin = rect.marginBottom;
            web_view.setLayoutParams(layoutParams);
        }
        if (close_button != null) {
            updateCloseButton(close_button, display_options);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebClient() {
        if (web_view == null) {
            Log.e(TAG, "setWebClient: web view is null for subview " + subviewId);
            return;
        }

        // This static switch affects every WebView in the app process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        WebSettings webSettings = getWebSettings();
        Log.d(TAG, "subview " + subviewId + " userAgent: " + webSettings.getUserAgentString());

        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "subview " + subviewId + " JS [" + consoleMessage.messageLevel() + "] "
                        + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                // Returning true marks the message as handled, so WebView does not log it a second
                // time.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "subview " + subviewId + " progress: " + newProgress + "%");
            }
        });

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (BLANK_URL.equals(url)) return;
                pageLoadedSuccessfully = true;
                Log.d(TAG, "subview " + subviewId + " onPageFinished: " + url);
                dispatchSubviewEvent("OnSubviewFinishedLoading", url, null);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (BLANK_URL.equals(url)) return;
                pageLoadedSuccessfully = false;
                Log.d(TAG, "subview " + subviewId + " onPageStarted: " + url);
                dispatchSubviewEvent("OnSubviewStartedLoading", url, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "subview " + subviewId + " onReceivedError [" + error.getErrorCode()
                        + "]: " + error.getDescription()
                        + " — url: " + request.getUrl()
                        + " isMainFrame=" + request.isForMainFrame());
                // Only main-frame failures reach the listener, with the URL and the description;
                // failed subresources are only logged.
                if (request.isForMainFrame()) {
                    dispatchSubviewEvent("OnSubviewFinishedLoadingWithError", request.getUrl().toString(), error.getDescription().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.e(TAG, "subview " + subviewId + " onReceivedHttpError ["
                        + errorResponse.getStatusCode() + "]: " + request.getUrl()
                        + " isMainFrame=" + request.isForMainFrame());
                if (request.isForMainFrame()) {
                    // WebView calls this for HTTP status codes of 400 and above. The code is
                    // passed as a decimal string, e.g. "404".
                    dispatchSubviewEvent("OnSubviewHttpResponse", request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "subview " + subviewId + " onReceivedSslError ["
                        + error.getPrimaryError() + "]: " + error.getUrl());
                // Cancelling aborts the load, so a page with a certificate error is not shown.
                handler.cancel();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                Log.e(TAG, "subview " + subviewId + " onRenderProcessGone"
                        + " didCrash=" + detail.didCrash()
                        + " priority=" + detail.rendererPriorityAtExit());
                // The dead WebView is dropped, so the next show builds a new one. Returning true
                // tells the system the renderer loss was handled, so the app process is not killed.
                destroyWebView();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String redirectFlag = " isRedirect=" + request.isRedirect();
                Log.d(TAG, "subview " + subviewId + " shouldOverrideUrlLoading: " + request.getUrl() + redirectFlag);
                // Returning false lets the WebView follow every navigation and redirect itself;
                // they are only logged.
                return false;
            }
        });
        // Page scripts reach the bridge as window.jsinterface. A new bridge is made for each
        // WebView, bound to this subview's id.
        web_view.addJavascriptInterface(new JavascriptBridge(subviewId), "jsinterface");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and above, the renderer gets important priority while visible. The true
            // flag lowers that priority while the WebView is not visible.
            web_view.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        }
        web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    // Handles the positioning and size of the close button
    private static void updateCloseButton(final ImageButton close_button, final DisplayOptions options) {
        // Static and stateless: it reads only the options and the button's current params. Both
        // resize and setDisplayOptions rely on that.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) close_button.getLayoutParams();

        options.debugPrint();

        if (layoutParams != null) {
            // Anchor bit flags: 1 = bottom, 2 = right
            boolean anchorBottom = (options.subview_close_button_anchor & 1) != 0;
            boolean anchorRight = (options.subview_close_button_anchor & 2) != 0;

            // Clear all alignment rules
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_START);
            layoutParams.removeRule(RelativeLayout.ALIGN_END);

            int root_id = R.id.BrowserSubviewWebView;
            Context context = close_button.getContext();
            float displayDensity = context.getResources().getDisplayMetrics().density;
            // Offsets are given in dp and converted to pixels with truncation, e.g. an offset of
            // 10 at density 2.75 gives 27 px.
            int offsetXps = (int)(options.subview_close_button_offset_x * displayDensity);
            int offsetYps = (int)(options.subview_close_button_offset_y * displayDensity);

            // Without this reset, switching from a top to a bottom anchor would keep the old top
            // margin.
            layoutParams.setMargins(0, 0, 0, 0); // Reset all margins

            // Apply vertical alignment and margin
            if (anchorBottom) {
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, root_id);
                layoutParams.bottomMargin = offsetYps;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, root_id);
                layoutParams.topMargin = offsetYps;
            }

            // Apply horizontal alignment and margin
            if (anchorRight) {
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, root_id);
                layoutParams.rightMargin = offsetXps;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, root_id);
                layoutParams.leftMargin = offsetXps;
            }

            // Adjust size
            if (options.subview_close_button_width > 0) {
                layoutParams.width = (int)(options.subview_close_button_width * displayDensity);
                layoutParams.height = (int)(options.subview_close_button_height * displayDensity);
            }

            close_button.setLayoutParams(layoutParams);
        }
    }

    public void clearCache() {
        // This is checked on the calling thread. If no WebView exists yet, nothing is queued. It
        // is checked again on the main thread, where a queued hide may have destroyed it.
        if (web_view == null)
            return;
        // Only history, form data and cache are cleared; the page now shown stays loaded.
        parent_activity.runOnUiThread(() -> {
            if (web_view != null) doClearCache();
        });
    }

    public void executeJs(final String js) {
        // Without a WebView (none yet, or one a queued hide destroyed) the script is dropped. The
        // callback receives the script result as a JSON-encoded string.
        parent_activity.runOnUiThread(() -> {
            // Uses evaluateJavascript, so the call returns at once and the result arrives later as
            // an event.
            if (web_view != null) web_view.evaluateJavascript(js,
                    s -> dispatchSubviewEvent("OnSubviewJSCallback", s, null));
        });
    }

    public void hide(final boolean destroy) {
        // The whole decision runs on the UI thread, after any earlier queued show or load has
        // finished.
        parent_activity.runOnUiThread(() -> {
            // When the layout exists but no real page has finished loading, the WebView is
            // destroyed whatever destroy says. Pending content is kept, but a following show with
            // nothing pending presents a new, empty WebView.
            if (!pageLoadedSuccessfully && initialized) {
                Log.w(TAG, "subview " + subviewId + " hide: page never loaded, destroying WebView to free memory");
                destroyWebView();
                return;
            }
            if (web_view != null) {
                if (display_options.subview_stop_media_on_hide) {
                    // Stop any playing media by navigating away from the page
                    web_view.loadUrl(BLANK_URL);
                }
                // Pauses this WebView's processing while it is off screen; show calls onResume to
                // undo it.
                web_view.onPause();
                // The flag here only clears history, form data and cache; the WebView itself is
                // kept for reuse.
                if (destroy) {
                    doClearCache();
                }
            }
            // The panel is detached on both paths that reach here, so a later show can add it
            // again.
            root_view.removeView(view_panel);
            isOpen = false;
        });
    }

    /**
     * Does nothing before the layout exists. Every show also sets visibility from display_options,
     * which overrides an earlier call to this method.
     */
    public void hideCloseButton() {
        if (close_button == null)
            return;
        parent_activity.runOnUiThread(() -> {
            if (close_button != null) close_button.setVisibility(View.GONE);
        });
    }

    public boolean isVisible() {
        return isOpen;
    }

    public void loadHtml(final String openHtml) {
        // Only the length is logged, not the markup.
        Log.d(TAG, "subview " + subviewId + " loadHtml length=" + (openHtml != null ? openHtml.length() : 0));
        if (web_view != null) {
            parent_activity.runOnUiThread(() -> {
                // A hide queued before this may have destroyed the WebView: then it is queued.
                if (web_view == null) {
                    // Runs on the UI thread and finds web_view null, so it takes the else branch
                    // and stores the HTML for the next show.
                    loadHtml(openHtml);
                    return;
                }
                lastLoadedHtml = openHtml;
                lastLoadedUrl = null;
                // Base64 encoding keeps characters such as '#' and '%' in the markup from being
                // read as URL syntax by loadData. The text is encoded as UTF-8 to match the
                // declared charset.
                web_view.loadData(Base64.encodeToString(openHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
            });
        } else {
            this.openHtml = openHtml;
            this.openUrl = null;
        }
    }

    public void loadUrl(final String openUrl) {
        Log.d(TAG, "subview " + subviewId + " loadUrl: " + openUrl);
        if (web_view != null) {
            parent_activity.runOnUiThread(() -> {
                // A hide queued before this may have destroyed the WebView: then it is queued.
                if (web_view == null) {
                    // As in loadHtml, this re-entry finds no WebView and stores the URL as pending
                    // for the next show.
                    loadUrl(openUrl);
                    return;
                }
                // Recorded so a re-show after a blanking hide can return to this URL.
                lastLoadedUrl = openUrl;
                lastLoadedHtml = null;
                web_view.loadUrl(openUrl);
            });
        } else {
            this.openUrl = openUrl;
            this.openHtml = null;
        }
    }

    public void resizeOnMainThread(final Rect rect) {
        // Does nothing without a WebView. The rect is not stored, so the next show needs its own
        // rect.
        parent_activity.runOnUiThread(() -> {
            if (web_view != null) resize(rect);
        });
    }

    /**
     * Null or empty data is ignored. When the button exists, the image is applied right away and
     * is not stored for later rebuilds.
     */
    public void setCloseButtonImage(final byte[] imageData) {
        if (imageData == null || imageData.length == 0)
            return;
        if (close_button != null) {
            parent_activity.runOnUiThread(() -> {
                if (close_button != null) applyCloseButtonImage(imageData);
            });
        } else {
            // Store for later application when layout is initialized
            pending_close_button_image = imageData;
        }
    }

    public void setDisplayOptions(final DisplayOptions displayOptions) {
        // Stored at once on the calling thread. Only the button size is updated here. Anchor and
        // offsets apply at the next resize, visibility at the next show, and stop-media at the
        // next hide.
        this.display_options = displayOptions;
        if (close_button != null && displayOptions.subview_close_button_width > 0) {
            parent_activity.runOnUiThread(() -> {
                if (close_button == null) return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close_button.getLayoutParams();
                if (params != null) {
                    Context context = close_button.getContext();
                    float density = context.getResources().getDisplayMetrics().density;
                    params.width = (int) (displayOptions.subview_close_button_width * density);
                    params.height = (int) (displayOptions.subview_close_button_height * density);
                    close_button.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Also used to re-show the panel after hide. Pending content takes precedence over restoring
     * earlier content.
     */
    public void show(final Rect rect) {
        Log.d(TAG, "subview " + subviewId + " show, openUrl=" + openUrl
                + " openHtml=" + (openHtml != null ? "(html)" : "null"));
        rect.print();
        parent_activity.runOnUiThread(() -> {
            // Computed before initLayout sets initialized. It is true only when a layout built
            // earlier is currently hidden, i.e. a re-show; a first show or a show after
            // destroyWebView gives false.
            final boolean hadWebView = initialized && !isOpen;

            initLayout();
            resize(rect);

            // For example, after hide and then loadUrl("x"), this branch loads x and the re-show
            // branch is skipped.
            if (openUrl != null) {
                lastLoadedUrl = openUrl;
                lastLoadedHtml = null;
                web_view.loadUrl(openUrl);
                openUrl = null;
            } else if (openHtml != null) {
                lastLoadedHtml = openHtml;
                lastLoadedUrl = null;
                web_view.loadData(Base64.encodeToString(openHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                openHtml = null;
            } else if (hadWebView) {
                // Re-showing an existing WebView: restore the last content if it
                // was blanked on hide, otherwise reload the current page.
                Log.d(TAG, "subview " + subviewId + " reshow");
                // Restores the content that hide replaced with the blank page. The reload branch
                // also covers stop-media being off, when the page was never blanked.
                if (display_options.subview_stop_media_on_hide && lastLoadedUrl != null) {
                    web_view.loadUrl(lastLoadedUrl);
                } else if (display_options.subview_stop_media_on_hide && lastLoadedHtml != null) {
                    web_view.loadData(Base64.encodeToString(lastLoadedHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                } else {
                    web_view.reload();
                }
            }
            // Added after the load has started and before onResume, which undoes the onPause from
            // hide.
            root_view.addView(view_panel);
            web_view.onResume();
            // Visibility is reset from the options on every show, overriding showCloseButton and
            // hideCloseButton calls made earlier.
            close_button.setVisibility(display_options.subview_close_button_enabled ? View.VISIBLE : View.GONE);
            isOpen = true;
        });
    }

    public void showCloseButton() {
        // Does nothing before the layout exists; show sets the visibility itself.
        if (close_button == null)
            return;
        parent_activity.runOnUiThread(() -> {
            if (close_button != null) close_button.setVisibility(View.VISIBLE);
        });
    }
}
