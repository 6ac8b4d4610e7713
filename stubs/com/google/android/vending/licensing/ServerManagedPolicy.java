// Stand-in for the Google Play licensing library (LVL) and its licence server, which are not
// served here: just the members GooglePlayLicensingWrapper calls. The server always refuses.
// Access after LICENSED, or while retrying after an earlier LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private int last_response = RETRY;
    private boolean was_licensed;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        last_response = response;
        if (response != RETRY) was_licensed = response == LICENSED;
    }

    @Override
    public boolean allowAccess() {
        return last_response == LICENSED || (last_response == RETRY && was_licensed);
    }
}
