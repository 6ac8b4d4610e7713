// Stand-in for the Play Store's install-referrer service (the device's Play Store is not here):
// it answers the installreferrer library with the referrer configured for this install. The host
// example's device part installs it.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    public static String referrer = "utm_source=google-play&utm_medium=organic";
    public static long click_timestamp_seconds;
    public static long install_begin_timestamp_seconds;

    /** The library's getInstallReferrer request. */
    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", click_timestamp_seconds);
        answer.putLong("install_begin_timestamp_seconds", install_begin_timestamp_seconds);
        return answer;
    }
}
