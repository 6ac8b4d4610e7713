// Stand-in for Login with Amazon (a sign-in service, not rebuilt here): just the members
// com.seltevel.amazon.AmazonLoginWrapper calls.
// It answers from the account it is given (setAccount); with none the sign-in is cancelled, and a
// failure it is given (setFailure) makes sign-in and sign-out fail.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public class AuthorizationManager {
    private static User account;
    private static AuthError failure;

    public static void setAccount(String email, String id, String name) {
        account = email == null ? null : new User(email, id, name);
    }

    public static void setFailure(String category, String type) {
        failure = category == null ? null : new AuthError(category + " " + type,
                AuthError.ERROR_CATEGORY.valueOf(category), AuthError.ERROR_TYPE.valueOf(type));
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.context.getListener();
        if (failure != null) {
            listener.onError(failure);
        } else if (account == null) {
            listener.onCancel(new AuthCancellation("The user cancelled the sign-in"));
        } else {
            listener.onSuccess(new AuthorizeResult("Atza|" + UUID.randomUUID(), account));
        }
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        if (failure != null) listener.onError(failure);
        else listener.onSuccess(null);
    }
}
