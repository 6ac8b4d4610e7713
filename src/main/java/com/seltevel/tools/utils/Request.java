/*
 * Sends HTTP GET or POST requests on a new thread per call, optionally reporting either the
 * response code and body stream or an error message to a listener. All public overloads funnel
 * into makeRequest. It checks the URL on the caller's thread and does the network work on the
 * worker thread.
 */
package com.seltevel.tools.utils;

import com.seltevel.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Request {
    public static final String CONTENT_TYPE_JSON = "application/json";

    public interface RequestListener {
        void onSuccess(int responseCode, InputStream body);
        void onError(String error);
    }

    /**
     * Passes no listener, so any failure is only logged.
     */
    public static void get(String url) {
        get(url, null);
    }
    public static void get(String url, RequestListener listener) {
        makeRequest(url, "GET", null, listener, null);
    }

    /**
     * Runs on the caller's thread for an empty URL and on the worker thread otherwise, so a
     * listener must handle both.
     */
    private static void logError(RequestListener listener, String error) {
        Logger.d("TutoTools", error);
        if (listener != null) {
            listener.onError(error);
        }
    }

    public static void post(String url, String body, String content_type) {
        post(url, body, content_type, null);
    }
    public static void post(String url, String body, String content_type, RequestListener listener) {
        makeRequest(url, "POST", content_type, listener, body);
    }

    private static void makeRequest(String url, String method, String content_type, RequestListener listener, String body) {

        Logger.d("TutoTools", "Making " + method + " request to url: " + url + "\nBody: " + body);

        if (url == null || url.isEmpty()) {
            logError(listener, "Request URL is null or empty.");
            return;
        }

        Thread thread = new Thread(() -> {

            HttpURLConnection urlConnection = null;
            try {
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();
                boolean hasListener = listener != null;
                // A body is written only for POST with non-null text; GET ignores any body, and a
                // POST with a null body sends none.
                boolean hasBody = "POST".equals(method) && body != null;

                urlConnection.setRequestMethod(method);
                urlConnection.setDoOutput(hasBody);
                // GET passes null here, so it sends no Content-Type header.
                if (content_type != null) urlConnection.setRequestProperty("Content-Type", content_type);

                if (hasBody) {
                    try (OutputStream os = urlConnection.getOutputStream()) {
                        byte[] input = body.getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                        os.flush();
                    }
                }

                // For HTTP error statuses, HttpURLConnection's getInputStream throws IOException,
                // so the listener gets onError rather than onSuccess with that code.
                int responseCode = urlConnection.getResponseCode();
                if (hasListener) {
                    // The stream is valid only until the finally block disconnects, so onSuccess
                    // must read it before returning.
                    listener.onSuccess(responseCode, urlConnection.getInputStream());
                } else {
                    // Have to get input stream for request to complete
                    urlConnection.getInputStream().close();
                }
                Logger.d("TutoTools", "Request successful: " + url);
            } catch (MalformedURLException e) {
                logError(listener, "MalformedURLException with URL: " + url);
            } catch (IOException e) {
                logError(listener, "IOException with URL: " + url + "\n" + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                logError(listener, "ArrayIndexOutOfBoundsException with URL: " + url);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }
}
