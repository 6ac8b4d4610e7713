/*
 * Robolectric tests that show each ad type. A test loads an ad through UnityBridge, asks to show
 * it, opens the screen activity through AdsHarness.open, then touches its views and checks events,
 * tracking requests, started intents and saved referrers. Started activities come off
 * Robolectric's shadow application queue. open takes the intent for the ad screen, and
 * nextExternalIntent takes the next intent that names no component, which is how the tests tell a
 * store or web link apart from an app screen. tearDown resets the static flags these tests change
 * and clears the last conversion model.
 */
package com.seltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.seltevel.R;
import com.seltevel.ads.activity.interstitial.StaticDefault;
import com.seltevel.ads.activity.playable.PlayableDefault;
import com.seltevel.ads.activity.video.VideoDefault;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdOffset;
import com.seltevel.ads.models.vast.conversions.ConversionModel;
import com.seltevel.tools.providers.ToolsDataManager;
import com.seltevel.unity.UnityBridge;
import com.seltevel.utils.IStoreActivityWrapperListener;
import com.seltevel.utils.StoreActivityWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.Device;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * A new harness for each test, closed in tearDown.
     */
    private AdsHarness ads;

    @Before
    public void setUp() throws Exception {
        ads = new AdsHarness();
    }

    @After
    public void tearDown() {
        ads.close();
        UnityBridge.setCloseableVideo(false);
        UnityBridge.interstitialVideoDuration(5);
        UnityBridge.setSingularEnabled(false);
        ConversionModel.last_updated_ad_model = null;
    }

    /**
     * Takes started intents off the queue, drops any that name a component, and returns the first
     * one without a component, or null once the queue is empty. Each call uses up what it reads,
     * so a second call returns null when only one link was started.
     */
    private Intent nextExternalIntent() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) return intent;
        }
        return null;
    }

    /**
     * One static ad is followed through the whole show: open, click and close.
     */
    @Test
    public void staticAdTracksShowClickAndCloseAndKeepsTheClick() throws Exception {
        // This flag is on only for this test; tearDown switches it off.
        UnityBridge.setSingularEnabled(true);
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticLoaded");
        UnityBridge.showInterstitial(ads.engine);
        ActivityController<StaticDefault> screen = ads.open(StaticDefault.class);
        // Opening the screen must send the open tracker for creative 9702, a pulse impression and
        // a third-party impression that carries campaign 702.
        assertEquals("GET /track/open?creative=9702", ads.request("GET /track/open"));
        assertTrue(ads.request("POST /pulse").contains("\"event\":\"impression\""));
        assertTrue(ads.request("GET /third-party/impression").contains("pcid=702"));

        // The engine hears of the store start; a listener may remove itself as it hears it.
        List<String> heard = new ArrayList<>();
        // This listener removes itself while it is being notified, and "always" must still be
        // heard after it. So notifying must tolerate a removal during the loop.
        IStoreActivityWrapperListener once = new IStoreActivityWrapperListener() {
            @Override
            public void startedStoreActivity(android.app.Activity activity, Intent intent) {
                heard.add("once");
                StoreActivityWrapper.removeListener(this);
            }
        };
        IStoreActivityWrapperListener always = (activity, intent) -> heard.add("always");
        // The listeners are added in this order, and the assertion below expects them to be heard
        // in the same order.
        StoreActivityWrapper.addListener(once);
        StoreActivityWrapper.addListener(always);
        // A single touch on the image must count as exactly one click.
        Device.touch(screen.get().findViewById(R.id.interstitial_default_ad_image));
        // Removed here so it does not stay registered for later tests.
        StoreActivityWrapper.removeListener(always);
        assertEquals(List.of("once", "always"), heard);
        assertEquals(1, Collections.frequency(ads.events, "staticClicked"));
        // The store is reached through the third-party click URL, and no second external intent is
        // started.
        assertTrue(nextExternalIntent().getDataString().startsWith(ads.server.url() + "/third-party/click?"));
        assertNull(nextExternalIntent());
        // The referrer is saved in prefs under tutoads_referrers_ followed by the promoted bundle
        // id, and it carries the campaign 702.
        assertTrue(ToolsDataManager.getPrefValue(ads.engine, "tutoads_referrers_com.example.kittencafe").contains("utm_campaign=702"));

        // The image path is read before closing so the test can check afterwards that the close
        // left the file in place.
        String image = AdLoader.getCachedShownAdModel(0).getImageLink();
        Device.touch(screen.get().findViewById(R.id.interstitial_default_btn_close));
        assertTrue(screen.get().isFinishing());
        // Under Robolectric, finishing does not move the lifecycle, so the controller drives it to
        // destroy before the close event, the close tracker and the monitor post are checked.
        screen.pause().stop().destroy();
        assertTrue(ads.events.contains("staticClosed"));
        assertTrue(ads.request("GET /track/close").endsWith("creative=9702"));
        // Clicks on the image reach the performance monitor, sent when the screen goes.
        assertTrue(ads.request("POST /monitor").contains("\"at\":\"image\",\"cl\":{\"clicks\":[{\"x\":500,\"y\":500}]}"));
        // The shown ad is cached for another show, so its image stays.
        assertTrue(new File(image).exists());
    }

    /**
     * The campaigns under /custom/ promote through a conversion model, not a store link.
     */
    @Test
    public void customPromotionPublishesItsConversionModelInsteadOfTheStore() throws Exception {
        UnityBridge.setVastUrl(ads.server.url() + "/custom/");
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticLoaded");
        UnityBridge.showInterstitial(ads.engine);
        ActivityController<StaticDefault> screen = ads.open(StaticDefault.class);
        Device.touch(screen.get().findViewById(R.id.interstitial_default_btn_install));
        assertTrue(ads.events.contains("onConversionUpdate"));
        assertTrue(screen.get().isFinishing());
        assertEquals(null, nextExternalIntent());
        // No external intent is started; the published model can be read back as JSON, and its
        // keyword is coins.
        assertEquals("coins", new JSONObject(UnityBridge.getConversionModelJson()).getString("keyword"));
    }

    /**
     * A rewarded video only completes after its end card is closed.
     */
    @Test
    public void rewardedVideoPlaysToItsEndCardAndThenCompletes() throws Exception {
        UnityBridge.loadRewardedVideo(ads.engine);
        ads.await("videoLoaded");
        UnityBridge.showRewardedVideo(ads.engine);
        ActivityController<VideoDefault> video = ads.open(VideoDefault.class);
        // Sent to the background, the video waits: it does not play on to its end card.
        video.pause();
        // 4000 ms of device time pass with the video paused, and no activity may be started in
        // that time.
        ads.frames(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        video.resume();
        ActivityController<StaticDefault> end_card = null;
        // Polls in 100 ms steps, for up to 10 s, for the next started activity. peek leaves the
        // intent on the queue so that open can take it.
        for (int i = 0; i < 100 && end_card == null; i++) {
            ads.frames(100);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (intent != null) end_card = ads.open(StaticDefault.class);
        }
        assertNotNull("no end card", end_card);
        // The end card is a StaticDefault screen marked by the is_end_card extra.
        assertTrue(end_card.getIntent().getBooleanExtra("is_end_card", false));
        // Completion must not be reported while the end card is still open.
        assertFalse(ads.events.contains("videoCompleted"));
        Device.touch(end_card.get().findViewById(R.id.interstitial_default_btn_close));
        end_card.pause().stop().destroy();
        // The video screen is resumed after the end card is destroyed, as the device would bring
        // it back, and must then be finishing.
        video.resume();
        assertTrue(video.get().isFinishing());
        // The last two events must be completed and then closed, in that order.
        assertEquals(List.of("videoCompleted", "videoClosed"), ads.events.subList(ads.events.size() - 2, ads.events.size()));
    }

    /**
     * A corrupt cached video must end the show with an error and no reward.
     */
    @Test
    public void brokenVideoIsReportedAndClosesWithoutCompleting() throws Exception {
        UnityBridge.loadRewardedVideo(ads.engine);
        ads.await("videoLoaded");
        // The cached video is overwritten with eight bytes that are not a video, so the player
        // fails when it starts.
        Files.write(new File(AdLoader.getCachedShownAdModel(1).getVideoLink()).toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        UnityBridge.showRewardedVideo(ads.engine);
        ActivityController<VideoDefault> video = ads.open(VideoDefault.class);
        // 500 ms let the player report the error and let the screen finish on its own.
        ads.frames(500);
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        assertTrue(ads.events.contains("videoError(Player error)"));
        assertTrue(ads.events.contains("videoClosed"));
        assertFalse(ads.events.contains("videoCompleted"));
    }

    @Test
    public void closeableVideoAsksBeforeItClosesWithoutCompleting() throws Exception {
        // tearDown switches the closeable flag off again.
        UnityBridge.setCloseableVideo(true);
        UnityBridge.loadRewardedVideo(ads.engine);
        ads.await("videoLoaded");
        UnityBridge.showRewardedVideo(ads.engine);
        ActivityController<VideoDefault> video = ads.open(VideoDefault.class);
        ads.frames(200);
        // The first touch on close only shows the pop-up; the pop-up's own close button ends the
        // video without completing it.
        Device.touch(video.get().findViewById(R.id.rewarded_video_default_btn_close_wo_b));
        assertEquals(View.VISIBLE, video.get().findViewById(R.id.rewarded_video_default_pop_up).getVisibility());
        Device.touch(video.get().findViewById(R.id.rewarded_video_default_pop_up_btn_close));
        assertTrue(video.get().isFinishing());
        assertTrue(ads.events.contains("videoClosed"));
        assertFalse(ads.events.contains("videoCompleted"));
    }

    /**
     * The video interstitial reports under its own event names and pulse format.
     */
    @Test
    public void videoInterstitialIsItsOwnTypeAndClosesOnceItsDurationHasPlayed() throws Exception {
        // A duration of 1 s lets the close button appear well within the 3 s that the loop below
        // waits.
        UnityBridge.interstitialVideoDuration(1);
        UnityBridge.loadInterstitialVideo(ads.engine);
        ads.await("videoInterstitialLoaded");
        UnityBridge.showInterstitialVideo(ads.engine);
        ActivityController<VideoDefault> video = ads.open(VideoDefault.class);
        // The pulse impression must carry the format video_interstitial, not the rewarded video
        // format.
        assertTrue(ads.request("POST /pulse").contains("\"format\":\"video_interstitial\""));
        View close = video.get().findViewById(R.id.rewarded_video_default_btn_close_wo_b);
        // The close button is hidden until the duration has played.
        assertEquals(View.INVISIBLE, close.getVisibility());

        Device.touch(video.get().findViewById(R.id.rewarded_video_default_btn_install));
        // The install link carries from=video_interstitial, and the saved referrer for the bundle
        // carries utm_content=video_interstitial.
        assertEquals("market://details?id=com.example.puppypark&from=video_interstitial", nextExternalIntent().getDataString());
        assertTrue(ToolsDataManager.getPrefValue(ads.engine, "tutoads_referrers_com.example.puppypark").contains("utm_content=video_interstitial"));
        // Polls for up to 3 s of device time until the close button becomes visible.
        for (int i = 0; i < 30 && close.getVisibility() != View.VISIBLE; i++) ads.frames(100);
        Device.touch(close);
        assertTrue(video.get().isFinishing());
        // The full event list holds only interstitial video names, in show order, with no rewarded
        // video events mixed in.
        assertEquals(List.of("videoInterstitialCached", "videoInterstitialLoaded", "videoInterstitialOpened", "videoInterstitialClicked", "videoInterstitialClosed"), ads.events);
    }

    /**
     * The playable page's openStore call is the click for this ad type.
     */
    @Test
    public void playableRunsTheCachedPageWhoseStoreCallIsTheClick() throws Exception {
        UnityBridge.loadPlayable(ads.engine);
        ads.await("playableLoaded");
        UnityBridge.showPlayable(ads.engine);
        ActivityController<PlayableDefault> screen = ads.open(PlayableDefault.class);
        WebView page = screen.get().findViewById(R.id.playable_default_web_view);
        // The WebView must load the cached page from disk, not from the server.
        assertEquals("file://" + AdLoader.getCachedShownAdModel(4).getPlayableLink(), shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript interface is looked up by its name TutoAdsPlayable, and its
        // openStore is invoked by reflection, as a script on the page would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("TutoAdsPlayable");
        java.lang.reflect.Method open_store = bridge.getClass().getMethod("openStore");
        // setAccessible lets invoke pass the access check even if the bridge's class is not
        // public.
        open_store.setAccessible(true);
        open_store.invoke(bridge);
        // 50 ms of frames let work queued on the main thread run before the click is checked.
        ads.frames(50);
        assertTrue(ads.events.contains("playableClicked"));
        assertNotNull(nextExternalIntent());
        Device.touch(screen.get().findViewById(R.id.playable_default_btn_close));
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of("playableCached", "playableLoaded", "playableOpened", "playableClicked", "playableClosed"), ads.events);
    }

    /**
     * The panel is laid out inside the engine's own activity, not in a screen of its own.
     */
    @Test
    public void panelShowsAtItsOffsetOverTheEngineAndOpensTheStoreOnClick() throws Exception {
        UnityBridge.loadPanel(ads.engine, ads.engine);
        ads.await("panelLoaded");
        // The x offset shifts the panel's right margin, as checked below.
        AdOffset offset = new AdOffset();
        offset.x = 10;
        offset.y = 20;
        UnityBridge.showPanel(ads.engine, ads.engine, true, offset);
        ads.frames(1500);
        assertTrue(ads.events.contains("panelShow"));
        assertEquals("GET /track/impression?creative=9703", ads.request("GET /track/impression"));
        // The click area's parent is the group that moves, and the group's parent is the container
        // whose visibility is toggled.
        View click_area = ads.engine.findViewById(R.id.panel_click_area);
        View group = (View) click_area.getParent();
        assertEquals(View.VISIBLE, ((View) group.getParent()).getVisibility());
        float density = ads.engine.getResources().getDisplayMetrics().density;
        // The right margin is 16 dp less the x offset. At density 2 this is round(32) − 10 = 22
        // px.
        assertEquals(Math.round(16 * density) - 10, ((android.widget.RelativeLayout.LayoutParams) group.getLayoutParams()).rightMargin);

        Device.touch(click_area);
        assertTrue(ads.events.contains("panelClick"));
        assertEquals("GET /track/click?creative=9703", ads.request("GET /track/click"));
        assertEquals("market://details?id=com.example.bunnyfarm", nextExternalIntent().getDataString());
        // The hide is animated, and after 1.5 s the container must be invisible.
        UnityBridge.hidePanel(ads.engine, ads.engine, true);
        ads.frames(1500);
        assertEquals(View.INVISIBLE, ((View) group.getParent()).getVisibility());
        // Shown again while it slides out, it slides back in.
        UnityBridge.showPanel(ads.engine, ads.engine, true, offset);
        ads.frames(1500);
        UnityBridge.hidePanel(ads.engine, ads.engine, true);
        ads.frames(200);
        // Shown again 200 ms into the slide-out.
        UnityBridge.showPanel(ads.engine, ads.engine, true, offset);
        ads.frames(1500);
        assertEquals(View.VISIBLE, ((View) group.getParent()).getVisibility());
        UnityBridge.hidePanel(ads.engine, ads.engine, false);
        // Shown again at another offset, the panel is laid out at its new place.
        int right = group.getRight();
        offset.x = 30;
        UnityBridge.showPanel(ads.engine, ads.engine, false, offset);
        ads.frames(500);
        // Raising x from 10 to 30 takes 20 px off the right margin, so the group's right edge
        // moves 20 px to the right.
        assertEquals(right + 20, group.getRight());
        // A new size rebuilds the panel over one underlay.
        android.view.ViewGroup root = ads.engine.findViewById(android.R.id.content);
        // Halving the width of the content root gives the panel a new size to rebuild for.
        root.layout(0, 0, root.getWidth() / 2, root.getHeight());
        ads.frames(500);
        // Counts the children with the underlay id. A rebuild that kept the old underlay would
        // count 2.
        int underlays = 0;
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).getId() == R.id.panel_underlay) underlays++;
        assertEquals(1, underlays);
    }
}
