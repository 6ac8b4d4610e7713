// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device.api.authorization;

public class User {
    private final String email, id, name;

    public User(String email, String id, String name) {
        this.email = email;
        this.id = id;
        this.name = name;
    }

    public String getUserEmail() {
        return email;
    }

    public String getUserId() {
        return id;
    }

    public String getUserName() {
        return name;
    }
}
