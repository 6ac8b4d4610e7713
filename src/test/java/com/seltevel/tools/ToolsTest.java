/*
 * Robolectric tests for the tools bridge: device facts, key-value storage, cross-app preferences
 * backed by content providers, install tracker records, install reporting to a local AdServer, and
 * events sent back to the engine. setUp builds a UnityPlayerActivity, initialises the bridge with
 * it and routes dispatched events, which are JSON strings, into events. tearDown clears the
 * listener, event object name, platform, production id and default locale, which are shared across
 * tests. event() polls that list for a named event and removes it, so repeated calls return
 * distinct events.
 */
package com.seltevel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.seltevel.tools.providers.ToolsDataManager;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.unity.IUnityListener;
import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.tools.utils.Data;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adserver.AdServer;
import example.Device;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Synchronized because, as the storage test notes, the dispatcher may deliver each event on
     * its own thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private Context context;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        context = activity.getApplicationContext();
        UnityBridge.getInstance(context);
        UnityBridge.init(activity, context);
        UnityBridge.setEventDispatcherListener(events::add);
    }

    @After
    public void tearDown() {
        UnityBridge.setEventDispatcherListener(null);
        UnityBridge.setEventObjectName("");
        UnityBridge.setPlatformName(null);
        UnityBridge.setProductionAppId(null);
        Locale.setDefault(Locale.US);
    }

    /** The data of the next event named name, waiting for it on the main looper and other threads. */
    private JSONObject event(String name) throws Exception {
        // Tries for up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in
        // all, then fails and lists the events that did arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (String json : events) {
                    JSONObject event = new JSONObject(json);
                    if (event.getString("event").equals(name)) {
                        // Removing inside the for-each loop is followed at once by return, so
                        // iteration never resumes on the changed list.
                        events.remove(json);
                        return event;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    @Test
    public void initAndDeviceFacts() {
        Device.setUp(activity.getApplication());
        // A Brazilian Portuguese locale is reported as language and country joined by a hyphen:
        // "pt-BR".
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt-BR", UnityBridge.getDeviceLanguage());
        assertTrue(UnityBridge.containsDataInPackage("com.unity3d.player"));
        assertFalse(UnityBridge.containsDataInPackage("com.example.sdk"));
        assertFalse(UnityBridge.containsDataInPackage(""));
        assertEquals(context.getPackageName(), UnityBridge.getInstalledAppsString());
        assertEquals(4096, UnityBridge.getTotalAvailableMemory());
        // The session stays first until init runs again; the second init ends it.
        assertTrue(Data.isFirstSession(context));
        UnityBridge.init(activity, context);
        assertFalse(Data.isFirstSession(context));
    }

    @Test
    public void keyValueStorageSyncAndAsync() throws Exception {
        UnityBridge.setValue("level", "7");
        assertEquals("7", UnityBridge.getValue("level", "0"));
        // A value set through the bridge is stored in the cross-app preferences read by
        // ToolsDataManager.
        assertEquals("7", ToolsDataManager.getPrefValue(context, "level"));
        UnityBridge.removeValue("level");
        assertEquals("0", UnityBridge.getValue("level", "0"));

        // Issued back to back, the async calls take effect in the order they were made. (With a
        // listener, the dispatcher sends each event on its own thread, so they may arrive in any order.)
        UnityBridge.setValueAsync("coins", "250");
        UnityBridge.getValueAsync("coins", "0");
        UnityBridge.removeValueAsync("coins");
        // Answers are keyed by operation because the three events may arrive in any order.
        Map<String, JSONObject> answers = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            JSONObject data = new JSONObject(event("receivedAsyncData").getString("data"));
            answers.put(data.getString("operation"), data);
        }
        assertEquals("{\"operation\":\"set\",\"key\":\"coins\",\"value\":\"250\"}", answers.get("set").toString());
        assertEquals("250", answers.get("get").getString("value"));
        assertTrue(answers.containsKey("remove"));
        // A removed key reads back as an empty string.
        assertEquals("", ToolsDataManager.getPrefValue(context, "coins"));

        // getSharedPrefsValue reads the default preferences file, named after the package plus
        // "_preferences".
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("name", "Ann").commit();
        assertEquals("Ann", UnityBridge.getSharedPrefsValue("name"));
    }

    @Test
    public void crossAppPreferencesAreClearedFromEveryProvider() {
        ToolsDataManager.setPrefValue(context, "a", "1");
        // A second set on the same key overwrites it, so "a" reads "2".
        ToolsDataManager.setPrefValue(context, "a", "2");
        ToolsDataManager.setPrefValue(context, "b", "3");
        assertEquals("2", ToolsDataManager.getPrefValue(context, "a"));
        ToolsDataManager.removePref(context, "a");
        // clearPrefs removes the remaining key "b".
        ToolsDataManager.clearPrefs(context);
        assertEquals("", ToolsDataManager.getPrefValue(context, "b"));
        // Every cursor and provider client they took is closed again (the provider keeps its database).
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String trace = Log.getStackTraceString(open);
            assertFalse(trace, trace.contains("ToolsDataManager") && open.getMessage().matches(".*(Cursor|ContentProviderClient).*"));
        }
    }

    @Test
    public void installTrackerRecordsByTargetSourceAndAge() throws Exception {
        long now = System.currentTimeMillis();
        // "old" is three days old (3 × 86,400,000 ms), and "recent" is stamped now.
        String old = "{\"timestamp\":" + (now - 3 * 86400000L) + ",\"keyword\":\"k\",\"source\":\"s1\",\"target\":\"t\",\"referrer\":\"r1\"}";
        String recent = "{\"timestamp\":" + now + ",\"keyword\":\"k\",\"source\":\"s2\",\"target\":\"t\",\"referrer\":\"r2\"}";
        UnityBridge.saveInstallTrackerData(old);
        UnityBridge.saveInstallTrackerData(recent);
        // This record has no target, so lookups by "t" ignore it.
        UnityBridge.saveInstallTrackerData("{\"timestamp\":1}");
        // Of the two records for target "t", the lookup returns r2, which is both newer and saved
        // later.
        assertEquals("r2", new JSONObject(UnityBridge.getInstallTrackerByTarget("t")).getString("referrer"));
        UnityBridge.removeInstallTrackerBySource("s2");
        assertEquals("r1", new JSONObject(UnityBridge.getInstallTrackerByTarget("t")).getString("referrer"));
        // A one-day limit drops the three-day-old r1, leaving nothing for "t", which reads as "".
        UnityBridge.removeInstallTrackerOlderThan(86400000L);
        assertEquals("", UnityBridge.getInstallTrackerByTarget("t"));
        UnityBridge.saveInstallTrackerData(recent);
        UnityBridge.removeInstallTrackerByTarget("t");
        assertEquals("", UnityBridge.getInstallTrackerByTarget("t"));
    }

    private static String waitForRequest(AdServer server) throws InterruptedException {
        // Waits up to about 5 s for the first request, then reads it while holding the list's
        // lock, since the server appends from its own thread.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) Thread.sleep(50);
        synchronized (server.requests) {
            return server.requests.isEmpty() ? null : server.requests.get(0);
        }
    }

    @Test
    public void subscriptionInstallIsSentForTheLatestClickInTheFirstSession() throws Exception {
        AdServer server = new AdServer("examples/campaigns");
        try {
            UnityBridge.setPlatformName("android");
            UnityBridge.setProductionAppId("12");
            UnityBridge.trackSubscriptionClick("network", "{}");
            TutoAdsPrefsManager.setAdClick(context, context.getPackageName(), "utm_source=ad one", 12);
            // The clicks are stored more than a second apart, so their times differ even at
            // one-second resolution and the latest can be told apart.
            Thread.sleep(1100);
            TutoAdsPrefsManager.setAdClick(context, context.getPackageName(), "utm_source=ad two", 12);
            Thread.sleep(1100);
            UnityBridge.trackSubscriptionInstall(server.url() + "/install");
            // The latest click's referrer is URL-encoded into ref, with the space as "+" and "="
            // as %3D.
            assertEquals("GET /install?id=" + context.getPackageName() + "&production_app_id=12&platform=android&app_version=7.1.66&ref=utm_source%3Dad+two",
                    waitForRequest(server));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tutoPulseClickIsPostedAndNothingIsSentAfterTheFirstSession() throws Exception {
        AdServer server = new AdServer("examples/campaigns");
        try {
            TutoAdsPrefsManager.setAdClickTutoPulse(context, context.getPackageName(), "{\"event\":\"install\"}", server.url() + "/pulse", 12);
            Thread.sleep(1100);
            // Running init again ends the first session, so no request goes out until the
            // "tools_data" preferences are cleared.
            UnityBridge.init(activity, context);
            UnityBridge.trackSubscriptionInstall(server.url() + "/install");
            assertNull(waitForRequest(server));
            context.getSharedPreferences("tools_data", Context.MODE_PRIVATE).edit().clear().commit();
            UnityBridge.trackSubscriptionInstall(server.url() + "/install");
            // The stored pulse JSON is posted wrapped as the value of a single record.
            assertEquals("POST /pulse { \"records\": [{ \"value\": {\"event\":\"install\"}} ]}", waitForRequest(server));
        } finally {
            server.stop();
        }
    }

    @Test
    public void installReferrerComesFromThePlayStoreOrIsNullWithoutIt() throws Exception {
        UnityBridge.requestInstallReferer();
        // Before Device setup there is no Play Store referrer, so the event carries no data key.
        assertFalse(event("receivedInstallReferer").has("data"));
        Device.setUp(activity.getApplication());
        UnityBridge.requestInstallReferer();
        // Once Device.setUp has run, the same request returns the organic Play Store referrer as
        // the event's data.
        assertEquals("utm_source=google-play&utm_medium=organic", event("receivedInstallReferer").getString("data"));
    }

    @Test
    public void deviceAppSetIdIsSent() throws Exception {
        UnityBridge.requestDeviceId();
        assertTrue(event("receivedDeviceAppSetId").getString("data").length() > 0);
    }

    @Test
    public void googlePlayLicenceIsNeverAllowed() throws Exception {
        // With these arguments, the licence result is "dontAllow".
        UnityBridge.requestGooglePlayDRM("MIIB", "user", 0);
        assertEquals("dontAllow", new JSONObject(event("receivedGooglePlayDRM").getString("data")).getString("result"));
    }

    @Test
    public void eventsGoToTheListenerElseToTheNamedObjectElseNowhere() throws Exception {
        UnityPlayer.sent.clear();
        UnityBridge.setEventDispatcherListener(null);
        // With no listener and an empty object name, this event reaches neither, so UnityPlayer
        // records nothing.
        UnityBridge.requestGooglePlayDRM("MIIB", "user", 0);
        UnityBridge.setEventObjectName("Tools");
        // Once an object name is set, the event goes to UnityPlayer under that name with the
        // method OnReceiveNativeEvent.
        UnityBridge.requestGooglePlayDRM("MIIB", "user", 0);
        assertEquals(1, UnityPlayer.sent.size());
        assertEquals("Tools", UnityPlayer.sent.get(0)[0]);
        assertEquals("OnReceiveNativeEvent", UnityPlayer.sent.get(0)[1]);
        UnityBridge.setEventDispatcherListener((IUnityListener) events::add);
        UnityBridge.requestGooglePlayDRM("MIIB", "user", 0);
        event("receivedGooglePlayDRM");
        // With a listener set, the event goes only to it, and UnityPlayer's count stays at one.
        assertEquals(1, UnityPlayer.sent.size());
    }
}
