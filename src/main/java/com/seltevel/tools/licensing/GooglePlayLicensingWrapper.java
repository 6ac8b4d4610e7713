package com.seltevel.tools.licensing;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.StrictPolicy;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.seltevel.tools.utils.EventDispatcher;

import org.json.JSONObject;

/**
 * Checks the Google Play licence with the app's public key and sends the answer to the engine as
 * a "receivedGooglePlayDRM" event: {"result": "allow" | "dontAllow" | "applicationError",
 * "code": the licensing reason or error code}.
 */
public class GooglePlayLicensingWrapper {

    public static final String EVENT_GOOGLE_PLAY_DRM = "receivedGooglePlayDRM";
    public static final int PREFERENCE_STRICT = 0;

    private static final byte[] SALT = {46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};

    /**
     * preference chooses the policy: PREFERENCE_STRICT allows only a fresh LICENSED answer; any
     * other value lets the server manage it, with the answers kept for userId.
     */
    public static void verifyLicense(Context context, String key, String userId, int preference) {
        Policy policy = preference == PREFERENCE_STRICT ? new StrictPolicy()
                : new ServerManagedPolicy(context, new AESObfuscator(SALT, context.getPackageName(), userId));
        final LicenseChecker checker = new LicenseChecker(context, policy, key);
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                send(checker, "allow", reason);
            }

            @Override
            public void dontAllow(int reason) {
                send(checker, "dontAllow", reason);
            }

            @Override
            public void applicationError(int error_code) {
                send(checker, "applicationError", error_code);
            }
        });
    }

    private static void send(LicenseChecker checker, String result, int code) {
        checker.onDestroy();
        String json;
        try {
            json = new JSONObject().put("result", result).put("code", code).toString();
        } catch (Exception e) {
            json = "{}";
        }
        EventDispatcher.dispatch(new EventData(EVENT_GOOGLE_PLAY_DRM, json));
    }
}
