// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100, NOT_LICENSED = 0x0231, RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
