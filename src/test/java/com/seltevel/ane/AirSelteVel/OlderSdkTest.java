/*
 * Robolectric tests for the rewarded video activity, the referrer content provider and install
 * tracking, run against a local AdServer that records the request line of each request it
 * receives. setUp stages device state, starts the server and registers a proxy listener that
 * records the name of each video event into events. tearDown unregisters the listener, stops the
 * server and restores the static codec flag that some tests switch off. start builds the activity
 * from intent extras that point at cached media and server URLs, then advances the main looper.
 * request polls the server's list, sleeping and advancing the looper between checks, so that
 * requests sent asynchronously have time to arrive.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.seltevel.ane.AirSelteVel.ads.TutoAdsRewardedVideo;
import com.seltevel.ane.AirSelteVel.events.InstallTracker;
import com.seltevel.events.EventDispatcher;
import com.seltevel.events.IVideoAdEventListener;
import com.seltevel.tools.providers.ToolsDataManager;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.Data;
import com.seltevel.unity.UnityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import example.Device;

@RunWith(RobolectricTestRunner.class)
public class OlderSdkTest {
    /**
     * Synchronized because the listener may append from whatever thread dispatches the event while
     * the test reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;
    private IVideoAdEventListener listener;
    /**
     * Kept as a field rather than a constant so that one test can null it before start puts it
     * into the intent.
     */
    private String store_link = "market://details?id=com.example.puppypark";

    @Before
    public void setUp() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        server = new AdServer("examples/campaigns");
        // Object methods are answered by the proxy itself: equals is identity, so removeListener
        // in tearDown matches this exact proxy. Every listener method records its name and returns
        // null.
        listener = (IVideoAdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IVideoAdEventListener.class},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? (Object) (method.getName().equals("equals") ? proxy == args[0] : 0)
                        : (Object) (events.add(method.getName()) ? null : null));
        EventDispatcher.addListener(listener);
    }

    @After
    public void tearDown() {
        EventDispatcher.removeListener(listener);
        server.stop();
        // The flag is static, so a test that disables codecs would otherwise leak that setting
        // into later tests.
        Data.supports_hardware_codecs = true;
    }

    /**
     * Each step moves the main looper clock 16 ms, about one display frame. With real_time set it
     * also sleeps 16 ms so other threads get wall time; for example, frames(6, false) advances the
     * looper 96 ms without waiting.
     */
    private static void frames(int count, boolean real_time) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            if (real_time) Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private ActivityController<TutoAdsRewardedVideo> start(boolean closeable) throws Exception {
        // video_duration 3 matches the roughly 3000 ms clip the playback test expects. The open
        // and click event URLs point at the local server, so those pings can be checked by their
        // request line.
        Intent intent = new Intent(context, TutoAdsRewardedVideo.class)
                .putExtra("link_to_video", Device.cacheCopy("stubs/adserver/media/video.mp4")).putExtra("link_to_image", Device.cacheCopy("stubs/adserver/media/image.png"))
                .putExtra("click_through", store_link).putExtra("click_through_alternative", "https://example.com/puppypark").putExtra("video_duration", 3)
                .putExtra("video_width", 160).putExtra("video_height", 90)
                .putExtra("event_open", server.url() + "/older/open").putExtra("event_click", server.url() + "/older/click")
                .putExtra("is_video_closeable", closeable).putExtra("production_app_id", "4031")
                .putExtra("referrer", "utm_source=older").putExtra("ad_bundle_id", "com.example.puppypark");
        // setup() takes the activity through create, start and resume. The six frames after it let
        // posted main-looper work run before the test looks at views.
        ActivityController<TutoAdsRewardedVideo> screen = Robolectric.buildActivity(TutoAdsRewardedVideo.class, intent).setup();
        frames(6, false);
        return screen;
    }

    private static void click(ActivityController<TutoAdsRewardedVideo> screen, String id) {
        // Resolves the view id from its resource name at runtime, then calls the activity's
        // onClick with that view directly instead of performing a click on it.
        View view = screen.get().findViewById(screen.get().getResources().getIdentifier(id, "id", screen.get().getPackageName()));
        screen.get().onClick(view);
    }

    /**
     * Returns the first recorded request whose line starts with prefix. It tries for up to 100
     * rounds of three real-time frames each, about 4.8 s of wall time, before giving up with null.
     * It holds the list's lock while iterating because the server appends from its own thread.
     */
    private String request(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (server.requests) {
                for (String request : server.requests) if (request.startsWith(prefix)) return request;
            }
            frames(3, true);
        }
        return null;
    }

    @Test
    public void rewardedVideoPlaysTheCachedVideoBehindItsViews() throws Exception {
        ActivityController<TutoAdsRewardedVideo> screen = start(false);
        assertEquals("GET /older/open", request("GET /older/open"));
        // The PlayerView is the root layout's first child, so the views added after it draw on top
        // of the video.
        ViewGroup root = screen.get().findViewById(R.id.activity_rewarded_video_phone_portrait_default);
        Player player = ((PlayerView) root.getChildAt(0)).getPlayer();
        // Polls in batches of ten real frames, about 160 ms each, for up to 60 batches, until
        // playback reaches 2900 ms, within 100 ms of the end of the 3 s clip. The position is
        // passed as the assertion message so that a failure shows how far playback got.
        for (int i = 0; i < 60 && player.getCurrentPosition() < 2900; i++) frames(10, true);
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 2900);
        assertEquals(3000, player.getDuration(), 100);
    }

    @Test
    public void withoutCodecsTheImageCountsDownAndInstallOpensTheStore() throws Exception {
        // With codecs marked unsupported, the activity uses the no-codecs layout that shows the
        // image instead of the video.
        Data.supports_hardware_codecs = false;
        ActivityController<TutoAdsRewardedVideo> screen = start(false);
        assertTrue(screen.get().findViewById(R.id.activity_rewarded_video_phone_no_codecs_default) != null);
        View close = screen.get().findViewById(screen.get().getResources().getIdentifier("rewarded_video_end_screen_default_btn_close", "id", context.getPackageName()));
        // Closing comes after a 15-second countdown.
        assertEquals(View.INVISIBLE, close.getVisibility());

        click(screen, "rewarded_video_end_screen_default_btn_install");
        // Install starts an activity for the click_through extra, the store link.
        assertEquals("market://details?id=com.example.puppypark", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        // The referrer from the intent is kept under a preference key made of a fixed prefix plus
        // the ad's bundle id.
        String kept = ToolsDataManager.getPrefValue(context, "tutoads_referrers_com.example.puppypark");
        assertTrue(kept, kept.contains("utm_source=older"));
        assertEquals("GET /older/click", request("GET /older/click"));
        click(screen, "rewarded_video_end_screen_default_btn_close");
        assertTrue(screen.get().isFinishing());
        // The list must match exactly, so the click and the close must each reach the listener
        // once and in this order.
        assertEquals(List.of("videoClicked", "videoClosed"), events);
    }

    @Test
    public void installWithoutAStoreLinkOpensTheWebLink() throws Exception {
        Data.supports_hardware_codecs = false;
        // start reads the field when building the intent, so click_through is null, and install
        // falls back to click_through_alternative.
        store_link = null;
        ActivityController<TutoAdsRewardedVideo> screen = start(false);
        click(screen, "rewarded_video_end_screen_default_btn_install");
        assertEquals("https://example.com/puppypark", shadowOf(screen.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeableVideoAsksBeforeItCloses() throws Exception {
        ActivityController<TutoAdsRewardedVideo> screen = start(true);
        // On a closeable video this button asks for confirmation first. Thirty frames, about 480
        // ms of looper time, let the pop-up appear before its close button is pressed.
        click(screen, "rewarded_video_default_btn_close_wo_b");
        frames(30, false);
        screen.get().findViewById(screen.get().getResources().getIdentifier("rewarded_video_default_pop_up_btn_close", "id", context.getPackageName())).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of("videoClosed"), events);
    }

    @Test
    public void referrerProviderInsertsQueriesAndDeletesAdClicks() {
        ContentResolver resolver = context.getContentResolver();
        // The provider's authority is the package name plus ".tutoprovider", and its table path is
        // referrers.
        Uri referrers = Uri.parse("content://" + context.getPackageName() + ".tutoprovider/referrers");
        ContentValues click = new ContentValues();
        click.put("bundle_id", "com.example.puppypark");
        click.put("production_app_id", 4031);
        click.put("referrer", "utm_source=older");
        click.put("timestamp", 1797000000L);
        // The returned URI appends the new row's id, which is 1 for the first row.
        assertEquals(referrers + "/1", String.valueOf(resolver.insert(referrers, click)));
        try (Cursor rows = resolver.query(referrers, new String[] {"referrer"}, "bundle_id=?", new String[] {"com.example.puppypark"}, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("utm_source=older", rows.getString(0));
        }
        // A delete with no selection removes every row, here the single one inserted.
        assertEquals(1, resolver.delete(referrers, null, null));
        // An unknown path yields a null cursor rather than an exception.
        assertNull(resolver.query(Uri.parse("content://" + context.getPackageName() + ".tutoprovider/other"), null, null, null, null));
    }

    @Test
    public void installIsTrackedOnceFromThePlayStoreAndOnAmazonFromTheLatestClick() throws Exception {
        com.seltevel.tools.unity.UnityBridge.getInstance(context);
        com.seltevel.tools.unity.UnityBridge.init(null, context);
        com.seltevel.tools.unity.UnityBridge.setPlatformName("android");
        com.seltevel.tools.unity.UnityBridge.setProductionAppId("0");
        UnityBridge.setVastUrl(server.url() + "/");
        UnityBridge.setInstallTrackingUrl(server.url() + "/install");
        com.seltevel.ads.TutoAds.init(context);
        // The tracking URL ends in "?", so tracked installs show up as requests starting with "GET
        // /older?".
        InstallTracker.setTrackingUrl(server.url() + "/older?");

        // The install waits for the app's production id, and only counts as tracked once reported.
        InstallTracker.trackAndroid(context);
        // With the production id still "0", twenty real frames pass without any request and the
        // tracked flag stays false.
        frames(20, true);
        assertTrue(server.requests.isEmpty());
        assertFalse(Data.getBooleanValue(context, "app_install_tracked", false));
        // Setting a real id lets the pending install go out; seventy frames give it about 1.1 s of
        // wall time.
        com.seltevel.tools.unity.UnityBridge.setProductionAppId("4000");
        frames(70, true);
        // The Play Store referrer is URL-encoded into ref, with "=" as %3D and "&" as %26.
        assertTrue(request("GET /older?").endsWith("&ref=utm_source%3Dgoogle-play%26utm_medium%3Dorganic"));
        frames(10, true);
        assertTrue(Data.getBooleanValue(context, "app_install_tracked", false));
        // Once the install is reported, no service connection is left bound to the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The tracked flag is now set, so a second call must not add a request, and the count
        // stays at exactly one.
        InstallTracker.trackAndroid(context);
        frames(20, true);
        synchronized (server.requests) {
            assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /older?")).count());
            server.requests.clear();
        }

        // The final count of exactly one request shows that only one of the two trackAmazon calls
        // reports anything.
        InstallTracker.trackAmazon(context);
        // The latest click is a row another app put into the referrer provider, a second after the
        // ad SDK kept its own.
        ContentValues row = new ContentValues();
        row.put("bundle_id", context.getPackageName());
        row.put("production_app_id", 4000);
        row.put("referrer", "utm_source=latest");
        // The timestamp is in seconds and one second ahead of now, so it is later than the click
        // the SDK keeps next.
        row.put("timestamp", System.currentTimeMillis() / 1000 + 1);
        context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".tutoprovider/referrers"), row);
        // The Amazon path is taken only when the device manufacturer reads "Amazon".
        ShadowBuild.setManufacturer("Amazon");
        TutoAdsPrefsManager.setAdClick(context, context.getPackageName(), "utm_source=first", 4000);
        Thread.sleep(2100);
        InstallTracker.trackAmazon(context);
        // The provider row's later timestamp wins over the SDK's own "utm_source=first" click.
        assertTrue(request("GET /older?").endsWith("&ref=utm_source%3Dlatest"));
        assertEquals(1, server.requests.size());
    }
}
