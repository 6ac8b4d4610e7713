/*
 * Routes the in-app browser library's WebView loads through NetworkBridge.isNetworkEnabled and
 * forwards page-finished events for logging. Both load methods silently do nothing when access is
 * off. When access is on, they record the request before calling the real WebView method.
 * webViewOnPageFinished is not gated and always forwards its event to NetworkBridge.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class InAppWebBrowserNetworkBridge {

    public static void webviewLoadUrl(WebView instance, String url) {
        Logger.d("InAppWebBrowserNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InAppWebBrowserNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled("inappbrowser.kokosoft.com")) {
            // The logging runs before loadUrl, so the request is already recorded even if the load
            // itself throws.
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
            NetworkBridge.logWebviewLoadURLRequest(instance, url);
            instance.loadUrl(url);
        }
    }

    public static void webviewLoadDataWithBaseURL(WebView instance, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("InAppWebBrowserNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InAppWebBrowserNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled("inappbrowser.kokosoft.com")) {
            // The base URL, the raw data, the WebView's toString() and the library key go to
            // CreativeInfoManager.a before the content is loaded.
            CreativeInfoManager.a(baseUrl, data, instance.toString(), "inappbrowser.kokosoft.com");
            instance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }


    public static void webViewOnPageFinished(WebView webview, String url){
        Logger.d("InAppWebBrowserNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InAppWebBrowserNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        NetworkBridge.logWebviewPageFinished(webview, url, "inappbrowser.kokosoft.com");
    }
}
