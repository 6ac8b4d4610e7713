/*
 * Drives the AppLovin mediation adapter through its interstitial, rewarded video and banner flows
 * and checks the exact order of the listener callbacks it makes. Every listener is a dynamic proxy
 * that records each call's method name and arguments in one list, so a test can compare the whole
 * sequence at once. AppLovinAdService.refuse makes loads for a zone fail with a given code, and
 * sdkTurn runs the work queued on the main looper so init results arrive.
 */
package com.ironsource.adapters.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdService;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdapterTest {
    /**
     * Shared by all proxies in a test; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private AppLovinAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new AppLovinAdapter("AppLovin");
    }

    @After
    public void tearDown() {
        // A null code lifts any refusal a test set on the zone. The SDK-off property is cleared
        // too, so no test's setting reaches the next.
        AppLovinAdService.refuse("zone", null);
        System.clearProperty("safedk.off");
    }

    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Records entries such as "onRewardedVideoAvailabilityChanged[true]". Calls without
            // arguments record only the name, which is why "onBannerInitSuccess" is compared as a
            // plain string.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    private static JSONObject config(String zone) throws Exception {
        return new JSONObject().put("sdkKey", "key").put("zoneId", zone);
    }

    private static void sdkTurn() {
        // Idling the main looper runs the tasks posted to it, which is where init completion
        // reaches the adapter's listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialInitsLoadsShowsAndReportsClickAndClose() throws Exception {
        InterstitialSmashListener listener = listener(InterstitialSmashListener.class);
        adapter.initInterstitial(activity, "app", "user", config("zone"), listener);
        sdkTurn();
        adapter.loadInterstitial(config("zone"), listener);
        assertTrue(adapter.isInterstitialReady(config("zone")));
        adapter.showInterstitial(config("zone"), listener);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown ad is the last view added to the activity's content. Clicking it reports a
        // click, and clicking its first child closes it.
        AppLovinAdView ad = (AppLovinAdView) content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        ((TextView) ad.getChildAt(0)).performClick();

        assertEquals(Arrays.asList("onInterstitialInitSuccess", "onInterstitialAdReady", "onInterstitialAdOpened",
                "onInterstitialAdShowSucceeded", "onInterstitialAdClicked", "onInterstitialAdClosed"), calls);
        // Showing uses up the loaded ad, so a second show without a new load fails, recorded as
        // the seventh call (index 6).
        assertFalse(adapter.isInterstitialReady(config("zone")));
        adapter.showInterstitial(config("zone"), listener);
        assertTrue(calls.get(6).startsWith("onInterstitialAdShowFailed"));
    }

    @Test
    public void refusedInterstitialFailsWithMessageAndCodeAndStaysUnavailable() throws Exception {
        AppLovinAdService.refuse("zone", 204);
        InterstitialSmashListener listener = listener(InterstitialSmashListener.class);
        adapter.initInterstitial(activity, "app", "user", config("zone"), listener);
        sdkTurn();
        adapter.loadInterstitial(config("zone"), listener);
        // No fill is reported with the adapter's error code 510, and the SDK's code 204 appears
        // inside the message.
        assertEquals("onInterstitialAdLoadFailed[errorCode:510, errorMessage:No fill( 204 )]", calls.get(1));
        assertFalse(adapter.isInterstitialReady(config("zone")));
    }

    @Test
    public void rewardedVideoTurnsAvailableThenUnavailableWithLoadFailed() throws Exception {
        adapter.initRewardedVideo(activity, "app", "user", config("zone"), listener(RewardedVideoSmashListener.class));
        sdkTurn();
        // Init and the first looper turn report availability true. The refused fetch then reports
        // false, followed by a load failure that carries -103 both as its code and in its message.
        AppLovinAdService.refuse("zone", -103);
        adapter.fetchRewardedVideo(config("zone"));
        assertEquals(Arrays.asList("onRewardedVideoAvailabilityChanged[true]", "onRewardedVideoAvailabilityChanged[false]",
                "onRewardedVideoLoadFailed[errorCode:-103, errorMessage:No network( -103 )]"), calls);
    }

    @Test
    public void bannerLoadedBeforeSdkIsReadyStillHearsInitSuccessAndReloads() throws Exception {
        BannerSmashListener listener = listener(BannerSmashListener.class);
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity, ISBannerSize.BANNER);
        adapter.initBanners(activity, "app", "user", config("zone"), listener);
        // The load is made before sdkTurn, so it goes out before init completes. The banner still
        // loads first, init success follows, and reloadBanner loads again, making three calls.
        adapter.loadBanner(banner, config("zone"), listener);
        sdkTurn();
        adapter.reloadBanner(config("zone"));
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("onBannerAdLoaded"));
        assertEquals("onBannerInitSuccess", calls.get(1));
        assertTrue(calls.get(2).startsWith("onBannerAdLoaded"));
        // getBannerViews gives the adapter's per-zone views, so the test can click the banner
        // directly; one click reports both clicked and left application.
        AppLovinAdView view = AppLovinAdapter.getBannerViews(adapter).get("zone");
        view.performClick();
        assertEquals(Arrays.asList("onBannerAdClicked", "onBannerAdLeftApplication"), calls.subList(3, 5));
    }

    @Test
    public void bannerWithoutZoneUsesItsOwnSizeAndLoadsItself() throws Exception {
        BannerSmashListener listener = listener(BannerSmashListener.class);
        adapter.initBanners(activity, "app", "user", new JSONObject().put("sdkKey", "key"), listener);
        sdkTurn();
        // With no zoneId the banner is keyed by "" and sized from the layout. For 300x250 dp, the
        // height is 250 times the density, rounded, e.g. 500 px at density 2.
        adapter.loadBanner(new IronSourceBannerLayout(activity, new ISBannerSize(300, 250)), new JSONObject(), listener);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(250 * density), AppLovinAdapter.getBannerLayoutParams(adapter).get("").height);
        // Index 1 because the first turn already recorded onBannerInitSuccess as call 0.
        assertTrue(calls.get(1).startsWith("onBannerAdLoaded"));
    }

    @Test
    public void bannerLoadThatThrowsIsReportedOnlyWhileTheMediationSdkIsOn() throws Exception {
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity, ISBannerSize.BANNER);
        // With no init, this load throws inside the adapter and is reported as a 510 failure. The
        // second load, made with com.supersonicads disabled, reports nothing, which leaves exactly
        // one recorded call.
        adapter.loadBanner(banner, config("zone"), listener(BannerSmashListener.class));
        System.setProperty("safedk.off", "com.supersonicads");
        adapter.loadBanner(banner, config("zone"), listener(BannerSmashListener.class));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("onBannerAdLoadFailed[errorCode:510, errorMessage:AppLovin loadBanner exception"));
    }
}
