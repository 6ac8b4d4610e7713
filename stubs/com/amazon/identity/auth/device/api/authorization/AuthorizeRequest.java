// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class AuthorizeRequest {
    final RequestContext context;

    private AuthorizeRequest(RequestContext context) {
        this.context = context;
    }

    public static class Builder {
        private final RequestContext context;

        public Builder(RequestContext context) {
            this.context = context;
        }

        public Builder addScopes(ProfileScope... scopes) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(context);
        }
    }
}
