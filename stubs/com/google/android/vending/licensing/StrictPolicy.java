// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
// Access only after the server said LICENSED.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
    private int last_response = RETRY;

    @Override
    public void processServerResponse(int response) {
        last_response = response;
    }

    @Override
    public boolean allowAccess() {
        return last_response == LICENSED;
    }
}
