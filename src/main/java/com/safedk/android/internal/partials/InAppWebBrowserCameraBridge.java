/*
 * Lets an activity start go ahead only when camera access is on for this library's key, or when
 * CameraBridge does not classify the intent as a camera action.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class InAppWebBrowserCameraBridge {

    public static void activityStartActivity(Context instance, Intent intent) {

        Logger.d("InAppWebBrowserCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/InAppWebBrowserCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // In every other case the start is dropped silently, with no exception and no fallback.
        if (CameraBridge.isCameraEnabled("inappbrowser.kokosoft.com") || !CameraBridge.isIntentCameraAction(intent)) {
            instance.startActivity(intent);
        }
    }
}
