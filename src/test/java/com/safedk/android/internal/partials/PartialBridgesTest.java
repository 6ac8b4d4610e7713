/*
 * Checks the bridges placed between third-party SDK code and platform calls. Each bridge passes
 * the call through while its SDK is on, and blocks it once a safedk.<kind>.off system property
 * names that SDK's package. Blocked database network calls throw IOException. Blocked browser
 * camera intents and web loads are dropped without an error, and blocked browser file paths read
 * as empty. Database thread and executor calls run in every case shown.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

@RunWith(RobolectricTestRunner.class)
public class PartialBridgesTest {
    @After
    public void tearDown() {
        // Each test may set one of the three kinds, and system properties outlive a test, so all
        // three are cleared.
        System.clearProperty("safedk.network.off");
        System.clearProperty("safedk.camera.off");
        System.clearProperty("safedk.files.off");
    }

    @Test
    public void databaseNetworkPassesWhileOnAndThrowsIOExceptionWhenOff() throws Exception {
        // A loopback server on a free port (0) with a backlog of 1 gives the bridge a real
        // connection to pass through while network is on.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Socket socket = FirebaseRealtimeDatabaseNetworkBridge.socketFactoryCreateSocket(SocketFactory.getDefault(), "127.0.0.1", server.getLocalPort());
            assertNotNull(FirebaseRealtimeDatabaseNetworkBridge.socketGetInputStream(socket));
            assertNotNull(FirebaseRealtimeDatabaseNetworkBridge.channelsNewChannel(new ByteArrayOutputStream()));

            System.setProperty("safedk.network.off", "com.google.firebase.database");
            try {
                // The socket was opened while network was on, yet its stream is still refused
                // afterwards, so the property is checked on each call, not only when the socket is
                // created.
                FirebaseRealtimeDatabaseNetworkBridge.socketGetOutputStream(socket);
                fail();
            } catch (IOException denied) {
                assertEquals("Network access denied.", denied.getMessage());
            }
            try {
                FirebaseRealtimeDatabaseNetworkBridge.socketCtor("127.0.0.1", server.getLocalPort());
                fail();
            } catch (IOException denied) {
                // Only the prefix is compared, so the constructor's message may say more than the
                // stream's exact text.
                assertTrue(denied.getMessage().startsWith("Network access denied"));
            }
            socket.close();
        }
    }

    @Test
    public void databaseThreadsAlwaysRun() throws Exception {
        List<String> ran = new ArrayList<>();
        Thread thread = new Thread(() -> ran.add("thread"));
        FirebaseRealtimeDatabaseThreadBridge.threadStart(thread);
        thread.join();
        // Runnable::run as the executor runs the task on this thread, so after the join the list
        // order is fixed.
        FirebaseRealtimeDatabaseThreadBridge.executorExecute(Runnable::run, () -> ran.add("executor"));
        assertEquals(List.of("thread", "executor"), ran);
    }

    @Test
    public void browserCameraIntentIsDroppedOnlyWhenCameraIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The value names the browser's package; only camera intents from that browser are
        // affected.
        System.setProperty("safedk.camera.off", "inappbrowser.kokosoft.com");
        InAppWebBrowserCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The capture intent was dropped, while the view intent below still starts, so only camera
        // intents are filtered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        InAppWebBrowserCameraBridge.activityStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        System.clearProperty("safedk.camera.off");
        // Clearing the property mid-test lets capture intents through again at once.
        InAppWebBrowserCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void browserFilePathIsEmptyWhenFilesAreOff() {
        File file = new File("/data/page.html");
        assertEquals("/data/page.html", InAppWebBrowserFilesBridge.fileGetPath(file));
        System.setProperty("safedk.files.off", "inappbrowser.kokosoft.com");
        // A blocked path reads as an empty string, not null.
        assertEquals("", InAppWebBrowserFilesBridge.fileGetPath(file));
    }

    @Test
    public void browserLoadsAreDroppedWhenNetworkIsOff() {
        WebView view = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        InAppWebBrowserNetworkBridge.webviewLoadUrl(view, "https://example.com/a");
        InAppWebBrowserNetworkBridge.webviewLoadDataWithBaseURL(view, "https://example.com/", "<p>b</p>", "text/html", "utf-8", null);
        assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
        assertEquals("<p>b</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        System.setProperty("safedk.network.off", "inappbrowser.kokosoft.com");
        InAppWebBrowserNetworkBridge.webviewLoadUrl(view, "https://example.com/c");
        InAppWebBrowserNetworkBridge.webviewLoadDataWithBaseURL(view, "https://example.com/", "<p>d</p>", "text/html", "utf-8", null);
        // Both last-loaded values still show the first loads, so the blocked calls never reached
        // the view.
        assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
        assertEquals("<p>b</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
    }
}
