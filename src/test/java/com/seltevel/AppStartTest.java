/*
 * Checks that the launcher intent resolves to the engine's activity, and that this activity, once
 * set up, registers itself as UnityPlayer.currentActivity, puts the game view first in its content
 * and shows app_name as its label. Also checks that Logger hands debug lines to its listener only
 * while print_debug_logs is on.
 */
package com.seltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.seltevel.app.smolsiesmycutepethouse.free.R;
import com.seltevel.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        // Logger's switch and listener are static, so both are reset to keep other tests from
        // hearing this test's lines.
        Logger.print_debug_logs = false;
        Logger.setListener(null);
    }

    @Test
    public void launcherIsTheEngineActivityWhichBecomesCurrentWithTheGameView() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(UnityPlayerActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("Game view", content.getChildAt(0).getContentDescription());
        assertEquals(activity.getString(R.string.app_name), activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
    }

    @Test
    public void loggerHandsDebugLinesToItsListenerOnlyWhileDebugIsOn() {
        List<String> heard = new ArrayList<>();
        Logger.setListener(heard::add);
        // Not delivered, because debug logging is still off here.
        Logger.d("before");
        Logger.print_debug_logs = true;
        // A tag longer than 23 characters is still accepted, and the listener receives only the
        // message, not the tag.
        Logger.d("a tag longer than twenty-three characters", "after");
        // A null message is not forwarded, so the only line heard is "after".
        Logger.d(null);
        assertEquals(List.of("after"), heard);
    }
}
