/*
 * Robolectric tests of ad loading through UnityBridge. Each test gets a new AdsHarness, calls load
 * methods, waits for the listener events the harness records, and then checks the cached files,
 * cache counts and the request lines the server logged. UnityBridge settings are static and
 * outlive a test, so tearDown closes the harness and sets the cache limits, timeouts, target
 * campaign and capping flags back to fixed values. requestsFor counts logged requests by path
 * prefix.
 */
package com.seltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdEventData;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.unity.UnityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {
    /**
     * Rebuilt before every test, so each test has its own engine activity, server and recorded
     * events.
     */
    private AdsHarness ads;

    @Before
    public void setUp() throws Exception {
        ads = new AdsHarness();
    }

    @After
    public void tearDown() {
        ads.close();
        // These settings are static and would carry into later tests. The cache-limit test depends
        // on a static limit of 1 when it starts.
        UnityBridge.setCacheStaticLimit(1);
        UnityBridge.setAutoCacheVideoState(false);
        UnityBridge.setCacheHandleTimeout(5);
        UnityBridge.setCacheIdleTimeout(20);
        UnityBridge.setCacheFailedTimeout(60);
        UnityBridge.setTargetAdCampaign("");
        UnityBridge.setCreativeCappingState(true);
        UnityBridge.setCreativeCappedByAdType(true);
    }

    /**
     * Holds the list's lock while streaming it, as AdsHarness.request does. The match is on a
     * prefix, so "/v6/video" also counts the same path with any query string.
     */
    private int requestsFor(String path) {
        synchronized (ads.server.requests) {
            return (int) ads.server.requests.stream().filter(r -> r.startsWith("GET " + path)).count();
        }
    }

    /**
     * The harness has already run init once. A file planted under the external cache's TutoAds
     * folder must still be gone after this second init.
     */
    @Test
    public void initClearsTheAdCache() throws Exception {
        File leftover = new File(ads.engine.getExternalCacheDir(), "TutoAds/StaticAssets/old.png");
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), new byte[] {1});
        UnityBridge.init();
        assertFalse(leftover.exists());
    }

    @Test
    public void eachTypeCachesItsMediaAndIsAnnouncedAsLoaded() throws Exception {
        // Each load is awaited before the next one starts, so the checks below only see loads that
        // have finished.
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticLoaded");
        UnityBridge.loadRewardedVideo(ads.engine);
        ads.await("videoLoaded");
        UnityBridge.loadPanel(ads.engine, ads.engine);
        ads.await("panelLoaded");
        UnityBridge.loadPlayable(ads.engine);
        ads.await("playableLoaded");
        // The cached event is checked for three of the four types; the panel is checked by its
        // cache count at the end instead.
        assertTrue(ads.events.containsAll(List.of("staticCached", "videoCached", "playableCached")));

        AdModel video = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_VIDEO);
        // The video must be cached at its full length of 1963 bytes, and its image must be on disk
        // as well.
        assertEquals(1963, new File(video.getVideoLink()).length());
        assertTrue(new File(video.getImageLink()).exists());
        // The cached playable page must contain the injected dapi script, and the placeholder text
        // of the served page must be gone.
        String page = Files.readString(new File(AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_PLAYABLE).getPlayableLink()).toPath());
        assertTrue(page.contains("<script>/* dapi:"));
        assertFalse(page.contains("the SDK puts its dapi"));
        // A page whose only plain script block is the one replaced gets the dapi in its place.
        File one_block = new File(ads.engine.getCacheDir(), "one-block.html");
        // The page has a placeholder script first and an external script second. After caching,
        // the page must begin with the dapi script, which shows that the first block was the one
        // replaced.
        Files.writeString(one_block.toPath(), "<html><script>/* placeholder */</script><script src=\"game.js\"></script></html>");
        // cacheFile is called directly on a file URI so the replacement runs on a page the test
        // writes itself. It returns the path of the cached copy, which is read on the next line.
        String cached = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_PLAYABLE).cacheFile(ads.engine,
                new MediaFile(MediaFile.TYPE_PLAYABLE, "original", 90, 160, 0, one_block.toURI().toString(), "html"), "PlayableAssets");
        assertTrue(Files.readString(new File(cached).toPath()).startsWith("<html><script>/* dapi:"));
        assertEquals(1, AdLoader.getCachedAdsCount(AdLoader.AD_TYPE_PANEL));
    }

    @Test
    public void noFillAndBrokenVastAreReported() throws Exception {
        // The failed-load timeout is set to 0 before two panel loads that both fail, and 1100 ms
        // pass between them.
        UnityBridge.setCacheFailedTimeout(0);
        UnityBridge.setVastUrl(ads.server.url() + "/nofill/");
        UnityBridge.loadPanel(ads.engine, ads.engine);
        ads.await("panelNofill");
        ads.frames(1100);
        UnityBridge.setVastUrl(ads.server.url() + "/broken/");
        UnityBridge.loadPanel(ads.engine, ads.engine);
        // The whole error text is matched, so any change to the wording of the VAST structure
        // error breaks this await.
        ads.await("panelError(VAST is null, reason: error occurred in VAST structure)");
        assertEquals(0, AdLoader.getCachedAdsCount(AdLoader.AD_TYPE_PANEL));
        // A static ad without click links is refused with one error.
        UnityBridge.setVastUrl(ads.server.url() + "/noclick/");
        // The static ad from /noclick/ has no click links.
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticError(AdLoader: AdType: 0 Ad click links is null or empty)");
        // The test waits 500 ms so that a repeated error would show up in the count below.
        ads.frames(500);
        assertEquals(1, ads.events.stream().filter(e -> e.startsWith("staticError")).count());
    }

    @Test
    public void requestCarriesFiltersTargetCampaignAndCappedIds() throws Exception {
        // Capping is on, in-a-row capping is on and the lists are not split by ad type. So the
        // static ad's creative 9702, loaded first, must appear in ad_creative_ids of the later
        // video request.
        UnityBridge.setCreativeCappingState(true);
        UnityBridge.setCreativeInRowCappingState(true);
        UnityBridge.setCreativeCappedByAdType(false);
        UnityBridge.addFilter("no_violence");
        UnityBridge.addFilter("kids");
        // Adding and then removing "kids" leaves only no_violence in ad_filters.
        UnityBridge.removeFilter("kids");
        UnityBridge.setTargetAdCampaign("702");
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticLoaded");
        UnityBridge.loadRewardedVideo(ads.engine);
        // The video load is not awaited; only the request it sends is read.
        String request = ads.request("GET /v6/video");
        assertTrue(request, request.startsWith("GET /v6/video?platform=android&app_id=40&"));
        // Capping lists live for the process, so earlier loads may be listed too.
        assertTrue(request, request.matches(".*&ad_creative_ids=([0-9]+;)*9702[;&].*"));
        // endsWith fixes the order: ad_filters comes right before get_campaign_by_id, which must
        // be the last parameter.
        assertTrue(request, request.endsWith("&ad_filters=no_violence&get_campaign_by_id=702"));
    }

    @Test
    public void cacheLimitStopsRequestsAndAutoCacheLoadsWhenIdle() throws Exception {
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticLoaded");
        // The static limit of 1 is already reached. The second load must answer at once with only
        // staticLoaded and must not send a second request.
        ads.events.clear();
        UnityBridge.loadInterstitial(ads.engine);
        assertEquals(List.of("staticLoaded"), ads.events);
        assertEquals(1, requestsFor("/v6/interstitial"));
        // A second ad may wait beside the first one, which keeps its files though the shown
        // cache, holding one ad, lets it go.
        String first_image = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_STATIC).getImageLink();
        // With a limit of 2, the next load fetches a second static ad and caches it.
        UnityBridge.setCacheStaticLimit(2);
        UnityBridge.loadInterstitial(ads.engine);
        ads.await("staticCached");
        assertTrue(new File(first_image).exists());

        // Short handle and idle timeouts with auto-cache switched on let a video load with no
        // loadRewardedVideo call. Exactly one video request is expected.
        UnityBridge.setCacheHandleTimeout(1);
        UnityBridge.setCacheIdleTimeout(1);
        UnityBridge.setAutoCacheVideoState(true);
        ads.await("videoLoaded");
        assertEquals(1, requestsFor("/v6/video"));
    }

    @Test
    public void trackerCallsEventLinks() throws Exception {
        // The dispatched link is requested as a GET. The assertion compares the logged request
        // line, which holds only the path and query. The event with the empty link is also
        // dispatched, and the test expects it not to throw.
        TutoAds.dispatchEvent(new AdEventData(ads.server.url() + "/track/open?from=test", 0, 2));
        TutoAds.dispatchEvent(new AdEventData("", 0, 2));
        assertEquals("GET /track/open?from=test", ads.request("GET /track/"));
    }
}
