package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The device part of the host example: what a phone has that Robolectric's empty device lacks.
 * Tests set up the same device.
 */
public final class Device {
    private Device() {}

    public static void setUp(Application app) {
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
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
