// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    private ProfileScope() {
    }

    public static ProfileScope profile() {
        return new ProfileScope();
    }
}
