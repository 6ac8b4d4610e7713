// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
