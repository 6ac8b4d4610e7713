// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// The camera is on for a package unless the system property safedk.camera.off names it.
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

import com.safedk.android.internal.DexBridge;

public class CameraBridge {
    public static boolean isCameraEnabled(String sdk) {
        return !DexBridge.isNamedIn("safedk.camera.off", sdk);
    }

    public static boolean isIntentCameraAction(Intent intent) {
        String action = intent.getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action) || MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action);
    }
}
