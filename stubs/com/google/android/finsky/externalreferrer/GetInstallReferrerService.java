// Stand-in for the Play Store's install-referrer service (the device's Play Store is not here):
// it answers the installreferrer library with the referrer configured for this install. The host
// example's device part installs it.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    public static String referrer = "utm_source=google-play&utm_medium=organic";

    /** The library's getInstallReferrer request. */
    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }
}
