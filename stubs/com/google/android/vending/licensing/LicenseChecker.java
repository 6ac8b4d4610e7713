// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
// The licence server answers every check NOT_LICENSED, and no policy lets that through.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** An application error: the public key is missing. */
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;

    private final String public_key;

    public LicenseChecker(Context context, Policy policy, String public_key) {
        this.public_key = public_key;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        if (public_key == null || public_key.isEmpty()) {
            callback.applicationError(ERROR_INVALID_PUBLIC_KEY);
            return;
        }
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
