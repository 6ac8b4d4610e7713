// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum ERROR_CATEGORY { ACTION, NETWORK, INTERNAL, UNKNOWN }

    public enum ERROR_TYPE { ERROR_ACCESS_DENIED, ERROR_IO, ERROR_UNKNOWN }

    private final ERROR_CATEGORY category;
    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_CATEGORY category, ERROR_TYPE type) {
        super(message);
        this.category = category;
        this.type = type;
    }

    public ERROR_CATEGORY getCategory() {
        return category;
    }

    public ERROR_TYPE getType() {
        return type;
    }
}
