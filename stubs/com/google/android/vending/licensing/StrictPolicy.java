// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
// Access only after the server said LICENSED, which it never says.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
