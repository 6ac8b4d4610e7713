/*
 * Shows an in-app WebView browser that slides in and is driven by intents: each launch or new
 * intent carries a "request" extra, which handleRequest sends to opening a URL, loading HTML,
 * running JavaScript, clearing the cache or closing. Page starts, finishes, errors, HTTP error
 * statuses, JavaScript results and closing are reported to EventDispatcher.event_listener when it
 * is set. Static state (display options, close-button image bytes, the live instance and
 * is_browser_displayed) lets callers configure the next browser before it exists and update the
 * running one. onCreate must build the layout first, because the click, web client and animation
 * setup all use the views it finds. Window insets from the safe-area setup feed into where the
 * close button is placed.
 */
package com.seltevel.inappbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.seltevel.inappbrowser.data.DisplayOptions;
import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.unity.EventDispatcher;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class TutoWebViewActivity extends Activity {

	private static final String TAG = "TutoInAppBrowser";
	private RelativeLayout root_layout;
	private WebView web_view;
	private TextView back_text_button;
	private ImageButton close_button;
	private  FrameLayout header;
	private Animation open_browser_anim;
	private Animation close_browser_anim;

	/**
	 * Reset to false in onCreate and onDestroy, and set to true only after openURL or loadHTML has
	 * put content in the WebView.
	 */
	public static boolean is_browser_displayed = false;

	private String current_url;
	/**
	 * Made visible while either slide animation runs so that taps cannot reach the header or page
	 * mid-animation.
	 */
	private LinearLayout click_block_overlay;

	// Display options for the header, close button and safe area.
	private static DisplayOptions display_options = DisplayOptions.getDefault();

	/**
	 * Lets the static setCloseButtonImage reach the running activity; onDestroy clears it only if
	 * it still points to the activity being destroyed, so a newer instance stays registered.
	 */
	private static TutoWebViewActivity current_instance = null;

	// Raw bytes of the close-button image (set via setCloseButtonImage).
	private static byte[] close_button_image_data = null;

	/**
	 * Set by onReceivedError so that the following onPageFinished skips the finished event for a
	 * page that failed; onPageFinished clears it every time.
	 */
	private boolean received_error;

	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 	 	super.onCreate(savedInstanceState);
		// A new activity starts hidden; it counts as displayed only once a URL or HTML has been
		// loaded.
		is_browser_displayed = false;
		current_instance = this;
		// If the layout cannot be built, the activity closes at once, which still sends the closed
		// event, and the remaining setup is skipped because it needs the views.
		try {
			setLayout();
		} catch (Exception error) {
			Log.e(TAG, "setLayout failed: " + error.getMessage(), error);
			closeBrowser();
			return;
		}
		setClickListener();
		setWebClient();
		setAnimations();
		handleRequest(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Lets requests sent to an activity that is already running reach it, not only the intent
		// that created it.
		handleRequest(intent);
		super.onNewIntent(intent);
	}

	private void handleRequest(Intent intent) {
		String request = intent.getStringExtra("request");
		// Intents without a request, and request names not listed below, do nothing.
		if (request == null) return;

		switch (request) {
			case "openURL":
				openURL(intent.getStringExtra("url"));
				break;
			case "executeJS":
				executeJS(intent.getStringExtra("js_command"));
				break;
			case "loadHTML":
				loadHTML(intent.getStringExtra("html"));
				break;
			case "clearCache":
				clearCache();
				break;
			case "closeBrowser":
				closeBrowser();
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		is_browser_displayed = false;
		if (current_instance == this) {
			current_instance = null;
		}
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it starts the slide-out, and closeBrowser runs when that
		// animation ends.
		root_layout.startAnimation(close_browser_anim);
	}

	private void setAnimations() {
		open_browser_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_anim);
		open_browser_anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				click_block_overlay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the opening animation hides the overlay again; after the closing one the
				// activity finishes, so the overlay never needs hiding.
				click_block_overlay.setVisibility(View.GONE);
			}
		});
		close_browser_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_anim);
		close_browser_anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				click_block_overlay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closeBrowser();
			}
		});
	}

	private void setClickListener() {
		View.OnClickListener click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// closeBrowser sends the closed event when the animation ends.
				root_layout.startAnimation(close_browser_anim);
			}
		};
		back_text_button.setOnClickListener(click_listener);
		close_button.setOnClickListener(click_listener);
	}

	private void setLayout() throws Exception {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent and then attached through addContentView, so the root gets
		// its size from the params given there.
		if (isTablet()) {
			root_layout = (RelativeLayout) inflater.inflate(R.layout.browser_layout_tablet, null,
					true);
		} else {
			root_layout = (RelativeLayout) inflater.inflate(R.layout.browser_layout_phone, null, true);
		}
		web_view = root_layout.findViewById(R.id.BrowserWebView);
		click_block_overlay = (LinearLayout) root_layout.findViewById(R.id.ClickBlockOverlay);
		header = root_layout.findViewById(R.id.BrowserHeader);
		back_text_button = root_layout.findViewById(R.id.BrowserHeaderBack);
		close_button = root_layout.findViewById(R.id.BrowserCloseButton);
		// Starts hidden; openURL and loadHTML make it visible.
		root_layout.setVisibility(View.GONE);
		addContentView(root_layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Runs last because it needs the header, close button and root found above.
		applyDisplayOptions();
	}

	/** Decodes the stored close-button image and assigns the resulting Bitmap to the close button. */
	private void applyCloseButton() {
		Bitmap bitmap = decodeCloseButtonImage();
		if (bitmap != null) {
			close_button.setImageBitmap(bitmap);
		}
		updateCloseButtonPosition();
		// Placement is updated even when the button ends up hidden, so the layout is already
		// correct if a later option set shows it.
		close_button.setVisibility(display_options.fullscreen_close_button_enabled ? View.VISIBLE : View.GONE);
	}

	/** Applies the header / close-button / safe-area toggles. Call before showing the WebView. */
	private void applyDisplayOptions() {
		header.setVisibility(display_options.fullscreen_header_enabled ? View.VISIBLE : View.GONE);
		applyCloseButton();
		applySafeArea();
	}

	// Extra insets for the close button beyond the root padding (cutout, status bar and navigation bar);
	// the top one is used only when the fullscreen header is hidden.
	private int close_button_safe_extra_top;
	private int close_button_safe_extra_bottom;
	private int close_button_safe_extra_left;
	private int close_button_safe_extra_right;

	private void applySafeArea() {
		Window window = getWindow();
		// Draw edge-to-edge; insets are handled in the listener below.
		WindowCompat.setDecorFitsSystemWindows(window, false);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);

		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, root_layout);
		if (controller != null) {
			// With the safe area on, the system bars stay visible and the root is padded around
			// them; with it off they are hidden and come back briefly on a swipe.
			if (display_options.fullscreen_safe_area_enabled) {
				controller.show(WindowInsetsCompat.Type.systemBars());
			} else {
				controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				controller.hide(WindowInsetsCompat.Type.systemBars());
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Without the safe area (API 30+) draw into the cutout on every edge; otherwise only on short edges.
			if (!display_options.fullscreen_safe_area_enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
			} else {
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}
			window.setAttributes(lp);
		}

		// Runs on each inset change: it pads the root by the safe area when that option is on,
		// then works out how much farther the close button must move in to avoid the cutout and
		// bars. For example, with the safe area off, a 100 px top cutout and an 80 px status bar
		// give res_top 0 and ex_top 100, so the extra top is 100; with it on, res_top is already
		// 100 and the extra is 0.
		ViewCompat.setOnApplyWindowInsetsListener(root_layout, (v, windowInsets) -> {
			int res_left = 0;
			int res_top = 0;
			int res_right = 0;
			int res_bottom = 0;
			if (display_options.fullscreen_safe_area_enabled) {
				Insets safeArea = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
						| WindowInsetsCompat.Type.displayCutout());
				res_left = safeArea.left;
				res_top = safeArea.top;
				res_right = safeArea.right;
				res_bottom = safeArea.bottom;
			}
			v.setPadding(res_left, res_top, res_right, res_bottom);

			// Stable extra inset: cutout (ignoring visibility), status bar and navigation bar (ignoring visibility).
			Insets cutoutIgnoringTransient = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout());
			Insets statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
			Insets navIgnoring = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars());
			Insets tappableTransient = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.tappableElement());
			// On each side the larger of the cutout, the current status bar and the counted
			// navigation bar gives the space the button must clear; the root padding is then
			// subtracted, and the result is never below zero.
			int ex_left = Math.max(Math.max(cutoutIgnoringTransient.left, statusBar.left),
					getRealNavigationBarInset(navIgnoring.left, tappableTransient.left));
			int ex_top = Math.max(Math.max(cutoutIgnoringTransient.top, statusBar.top),
					getRealNavigationBarInset(navIgnoring.top, tappableTransient.top));
			int ex_right = Math.max(Math.max(cutoutIgnoringTransient.right, statusBar.right),
					getRealNavigationBarInset(navIgnoring.right, tappableTransient.right));
			int ex_bottom = Math.max(Math.max(cutoutIgnoringTransient.bottom, statusBar.bottom),
					getRealNavigationBarInset(navIgnoring.bottom, tappableTransient.bottom));
			close_button_safe_extra_left = Math.max(0, ex_left - res_left);
			close_button_safe_extra_top = Math.max(0, ex_top - res_top);
			close_button_safe_extra_right = Math.max(0, ex_right - res_right);
			close_button_safe_extra_bottom = Math.max(0, ex_bottom - res_bottom);
			updateCloseButtonPosition();

			// Consumed so the children do not apply the same insets a second time on top of the
			// root padding.
			return WindowInsetsCompat.CONSUMED;
		});
		// Asks for insets now so the listener runs for the current window state and does not wait
		// for the next change.
		ViewCompat.requestApplyInsets(root_layout);
	}

	/** On API 29+, treat nav inset as real only if tappable inset is positive. */
	private static int getRealNavigationBarInset(int navInset, int tappableInset) {
		// On API 29 and up a navigation-bar inset counts only when the same side has a tappable
		// inset; if that is zero the side adds nothing. Older versions always count it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return navInset;
		}
		return tappableInset > 0 ? navInset : 0;
	}

	private boolean isTablet() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Estimates the screen diagonal in inches from pixels divided by dpi per axis. For
		// example, 1080 x 1920 at 440 dpi gives about 2.45 and 4.36 inches, a 5.0-inch diagonal,
		// so the phone layout is used; 6.5 inches or more chooses the tablet layout.
		double diagonalInches = Math.sqrt(Math.pow(metrics.heightPixels / metrics.ydpi, 2) + Math.pow(metrics.widthPixels / metrics.xdpi, 2));
		return diagonalInches >= 6.5d;
	}

	private void setWebClient() {
		if (web_view == null) return;
		// Only a debuggable build lets its pages be inspected.
		WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		WebSettings settings = web_view.getSettings();
		// Scripts of a file page may not read other files.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowContentAccess(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDisplayZoomControls(false);
		web_view.setWebChromeClient(new WebChromeClient());
		web_view.addJavascriptInterface(new JavascriptBridge(), "jsinterface");
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning true cancels the navigation, so with navigation off, links clicked in
				// the page do nothing; loadUrl calls from this class do not pass through here.
				if (!display_options.navigation_enabled) {
					return true;
				}
				return tryHandleUrlLoad(url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				Log.d(TAG, "onPageStarted: " + url);
				if (EventDispatcher.event_listener != null) {
					EventDispatcher.event_listener.onBrowserStartedLoading(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished: " + url);
				// Runs after every page finishes, so inputs stay disabled on each new page while
				// the option is off.
				if (!display_options.input_html_tags_enabled) {
					web_view.evaluateJavascript("document.querySelectorAll(\"input\").forEach(x => x.disabled = true)", null);
				}
				// An error earlier in this load turns the finished event into a skipped one; the
				// error event was already sent.
				if (EventDispatcher.event_listener != null && !received_error) {
					EventDispatcher.event_listener.onBrowserFinishedLoading(url);
				}
				received_error = false;
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String errorDescription, String failingUrl) {
				super.onReceivedError(webView, errorCode, errorDescription, failingUrl);
				Log.e(TAG, "onReceivedError [" + errorCode + "]: " + errorDescription + " \u2014 url: " + failingUrl);
				if (EventDispatcher.event_listener != null) {
					EventDispatcher.event_listener.onBrowserFinishedLoadingWithError(failingUrl, errorDescription);
				}
				received_error = true;
			}

			@Override
			public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
				super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
				// Reported as an HTTP response with the status code as a string; no error flag is
				// set, so the finished event still fires.
				Log.e(TAG, "onReceivedHttpError [" + webResourceResponse.getStatusCode() + "]: " + webResourceRequest.getUrl());
				if (EventDispatcher.event_listener != null) {
					EventDispatcher.event_listener.onBrowserHttpResponse(webResourceRequest.getUrl().toString(), String.valueOf(webResourceResponse.getStatusCode()));
				}
			}
		});
	}

	/**
	 * Intent schemes and external app routes must not be passed to {@link WebView#loadUrl}. For
	 * {@code intent:} URLs, parse and {@link Context#startActivity(Intent)} so Android resolves the
	 * correct target.
	 */
	private boolean tryHandleUrlLoad(String url) {
		// Returns true when the URL went to another app, so the WebView must not load it, and
		// false when the WebView should load it.
		Context ctx = web_view.getContext();
		PackageManager pm = ctx.getPackageManager();
		if (url.startsWith("intent://")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing component and selector leaves the target to be resolved from the
					// intent's action, data and the BROWSABLE category rather than a class named
					// in the URL.
					intent.setComponent(null);
					intent.setSelector(null);
					ctx.startActivity(intent);
					return true;
				}
			} catch (URISyntaxException e) {
				return false;
			}
			return false;
		}
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// For example, an http URL whose handler is a listed browser package, or the system
			// chooser "android", returns false and loads here; a URL whose handler is another app
			// is started there and returns true. With no handler, startActivity throws, and the
			// catch below returns false.
			ActivityInfo info = viewIntent.resolveActivityInfo(pm, 0);
			// The system chooser ("android") means no app is the default for the page: it stays here.
			if (info != null && (isPackageWebBrowser(info.packageName) || "android".equals(info.packageName) && url.startsWith("http"))) {
				return false;
			} else {
				ctx.startActivity(viewIntent);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isPackageWebBrowser(String packageName) {
		// Exact package-name matches only; any other package, including other browsers, is treated
		// as an outside app.
		return switch (packageName) {
			case "com.sec.android.app.sbrowser",
                 "com.android.chrome",
                 "com.opera.browser",
                 "com.UCMobile.intl",
                 "org.mozilla.firefox",
                 "com.microsoft.emmx",
                 "com.amazon.cloud9",
                 "com.naver.whale",
                 "com.vivaldi.browser",
                 "org.torproject.android",
                 "com.brave.browser",
                 "org.torproject.torbrowser",
                 "com.hisense.odinbrowser",
                 "com.duckduckgo.mobile.android",
                 "jp.co.fenrir.android.sleipnir",
                 "com.cliqz.browser",
                 "jp.co.lunascape.android.ilunascape",
                 "com.opera.mini.native",
                 "com.tvwebbrowser.v22",
                 "com.mx.browser",
                 "com.seraphic.openinet.pre",
                 "com.cloudmosa.puffinTV",
                 "org.mozilla.focus",
                 "com.ucturbo",
                 "cm.browser.privatewindow.download",
                 "privacy.explorer.fast.safe.browser" -> true;
			default -> false;
		};

	}

	public void openURL(String url) {
		Log.d(TAG, "openURL: " + url);
		// A URL handed to another app finishes this activity without showing the browser.
		if (tryHandleUrlLoad(url)) {
			finish();
			return;
		}
		// Applied on every open, so options set through setDisplayOptions after creation take
		// effect here.
		applyDisplayOptions();
		// Plays the slide-in only on the first open; a second openURL while visible just loads the
		// new URL.
		if (root_layout.getVisibility() != View.VISIBLE) {
			root_layout.setVisibility(View.VISIBLE);
			root_layout.startAnimation(open_browser_anim);
			ViewCompat.requestApplyInsets(root_layout);
		}
		web_view.loadUrl(url);
		is_browser_displayed = true;
	}

	public void closeBrowser() {
		current_url = null;
		// Either is null when setLayout failed.
		if (web_view != null) web_view.loadUrl("javascript:document.open();document.close();");
		if (root_layout != null) root_layout.setVisibility(View.GONE);
		if (EventDispatcher.event_listener != null) {
			EventDispatcher.event_listener.onBrowserClosed();
		}
		finish();
	}

	public void executeJS(String js_command) {
		// evaluateJavascript gives the script's result as a JSON-encoded string, "null" when there
		// is no value, and that string is forwarded unchanged.
		web_view.evaluateJavascript(js_command, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String jsResult) {
				if (EventDispatcher.event_listener != null) {
					EventDispatcher.event_listener.onBrowserJSCallback(jsResult);
				}
			}
		});
	}

	/**
	 * Unlike openURL, this shows the root without the slide-in animation and never routes anything
	 * to another app.
	 */
	public void loadHTML(String html) {
		applyDisplayOptions();
		root_layout.setVisibility(View.VISIBLE);
		ViewCompat.requestApplyInsets(root_layout);
		// Base64, so that '#' and '%' in the page stay text.
		web_view.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
		is_browser_displayed = true;
	}

	/** Sets new options for the header, close button, and safe area. Used on the next open. */
	public static void setDisplayOptions(DisplayOptions options) {
		if (options == null) return;
		// Stores the value returned by options.clone(), not the caller's object.
		display_options = options.clone();
	}

	private Bitmap decodeCloseButtonImage() {
		// Null or empty data keeps whatever image the layout already gives the button.
		if (close_button_image_data == null || close_button_image_data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(close_button_image_data, 0, close_button_image_data.length);
	}

	private void updateCloseButtonPosition() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) close_button.getLayoutParams();
		if (lp == null) return;

		// Anchor bit flags: 1 = bottom, 2 = right.
		boolean bottom = (display_options.subview_close_button_anchor & 1) != 0;
		boolean right = (display_options.subview_close_button_anchor & 2) != 0;

		// The same params are reused on every call, so old alignment rules are removed first;
		// otherwise a top rule left beside a bottom rule would stretch the button between them.
		lp.removeRule(RelativeLayout.ALIGN_TOP);
		lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
		lp.removeRule(RelativeLayout.ALIGN_LEFT);
		lp.removeRule(RelativeLayout.ALIGN_RIGHT);

		int webViewId = R.id.BrowserWebView;
		float density = getResources().getDisplayMetrics().density;
		// Offsets are in dp and converted to pixels, truncated; 10 dp at density 2.75 gives 27 px.
		int marginX = (int) (display_options.subview_close_button_offset_x * density);
		int marginY = (int) (display_options.subview_close_button_offset_y * density);
		// Reset so that a margin from the previous anchor side does not stay when the anchor
		// changes.
		lp.setMargins(0, 0, 0, 0);

		if (bottom) {
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, webViewId);
			lp.bottomMargin = marginY + close_button_safe_extra_bottom;
		} else {
			lp.addRule(RelativeLayout.ALIGN_TOP, webViewId);
			// The extra top inset applies only without the header; with the header shown, the
			// button sits below it and needs only the offset.
			lp.topMargin = marginY + (display_options.fullscreen_header_enabled ? 0 : close_button_safe_extra_top);
		}
		if (right) {
			lp.addRule(RelativeLayout.ALIGN_RIGHT, webViewId);
			lp.rightMargin = marginX + close_button_safe_extra_right;
		} else {
			lp.addRule(RelativeLayout.ALIGN_LEFT, webViewId);
			lp.leftMargin = marginX + close_button_safe_extra_left;
		}

		// Width and height are set together only when a positive width is given; otherwise the
		// layout's size is kept.
		if (display_options.subview_close_button_width > 0) {
			lp.width = (int) (display_options.subview_close_button_width * density);
			lp.height = (int) (display_options.subview_close_button_height * density);
		}

		close_button.setLayoutParams(lp);
	}

	/** Replaces the close button image. Pass null or empty to keep the current image. Applied immediately if a browser is active. */
	public static void setCloseButtonImage(byte[] data) {
		// Bytes are stored statically, so a browser created later picks them up in setLayout; a
		// running one gets them right away through current_instance.
		if (data == null || data.length == 0) return;
		close_button_image_data = data;
		if (current_instance != null) {
			current_instance.applyCloseButton();
		}
	}

	public void clearCache() {
		// True also removes cached files on disk, not only the in-memory cache; the cache is
		// shared by the app's WebViews, not just this one.
		web_view.clearCache(true);
	}
}
