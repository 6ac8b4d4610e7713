package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The device part of the host example: what a phone has that Robolectric's empty device lacks.
 * Tests set up the same device.
 */
public final class Device {
    private Device() {}

    public static void setUp(Application app) {
        // Screen frames come as device time passes (not at once, which never ends for a looping
        // animation).
        ShadowChoreographer.setPaused(true);
        // A touch screen: windows start in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Starting an activity that nothing handles throws, as on a phone.
        shadowOf(app).checkActivities(true);
        // A web browser handles http and https links.
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        // The Play Store (8.3.73 or later, as the installreferrer library asks): it opens market://
        // links and has the install-referrer service.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(83_730_000);
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName details = new ComponentName(store.packageName, "com.google.android.finsky.activities.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter store_links = new IntentFilter(Intent.ACTION_VIEW);
        store_links.addCategory(Intent.CATEGORY_DEFAULT);
        store_links.addDataScheme("market");
        ComponentName referrer = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(referrer);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, store_links);
            shadowOf(app.getPackageManager()).addIntentFilterForService(referrer,
                    new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(referrer, new GetInstallReferrerService());
        // Unbinding tells the connection nothing, as on a phone.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // An H.264 video decoder, the kind Robolectric offers: it hands each sample on as it is.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodec.addDecoder("robolectric.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // 4 GiB of memory.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** A finger's touch at the middle of the view, through its window; a view of no size is clicked. */
    public static boolean touch(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return view.performClick();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        boolean handled = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        handled &= view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The app answers a lifted finger within a few frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return handled;
    }

    /** A copy of the file in the app's cache folder, as the SDK keeps downloaded media; its path. */
    public static String cacheCopy(String path) throws Exception {
        File copy = File.createTempFile("media", path.substring(path.lastIndexOf('.')), RuntimeEnvironment.getApplication().getCacheDir());
        Files.copy(Paths.get(path), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.getAbsolutePath();
    }
}
