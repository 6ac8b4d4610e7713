// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
