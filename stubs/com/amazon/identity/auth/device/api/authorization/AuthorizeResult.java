// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String access_token;
    private final User user;

    AuthorizeResult(String access_token, User user) {
        this.access_token = access_token;
        this.user = user;
    }

    public String getAccessToken() {
        return access_token;
    }

    public User getUser() {
        return user;
    }
}
