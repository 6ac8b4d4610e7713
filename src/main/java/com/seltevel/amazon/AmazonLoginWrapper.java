/*
 * Static bridge between Login with Amazon and Unity. login starts an authorization request and
 * logout signs out. Each outcome goes back through UnitySendMessage to a named game object and
 * method, usually with a JSON string payload. All state is static. initWrapper must run first to
 * set the context and the target object name. The callback-name setters must run before login or
 * logout so each outcome reaches a Unity method.
 */
package com.seltevel.amazon;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class AmazonLoginWrapper {
    /**
     * Name of the Unity object that receives every callback, set only by initWrapper.
     */
    private static String event_object_name;
    /**
     * Used both to create the login RequestContext and for signOut, so it must be set before
     * either call.
     */
    private static Context application_context;
    /**
     * These five method names stay null until the matching setter runs. They are read when an
     * outcome arrives, not when the request starts.
     */
    private static String method_name_login_success;
    private static String method_name_login_cancel;
    private static String method_name_login_error;
    private static String method_name_logout_error;
    private static String method_name_logout_success;

    public static void initWrapper(Context context, String name) {
        event_object_name = name;
        application_context = context;
    }

    public static void login() {
        // A new RequestContext is created on each login. The listener is registered on it before
        // authorize is called, so the result of this request reaches the listener.
        RequestContext requestContext = RequestContext.create(application_context);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onCancel(AuthCancellation auth_cancellation) {
                // Payload is {"description":...}. If building it fails, the error is logged and
                // "{}" is still sent, so Unity always gets the cancel call.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("description", auth_cancellation.getDescription());

                } catch (Exception ex) {
                    Log.e("AMAZON_WRAPPER", "Error:" + ex);
                }

                UnityPlayer.UnitySendMessage(event_object_name, method_name_login_cancel, obj.toString());
            }

            @Override
            public void onError(AuthError auth_error) {
                // Payload is the error category and type as strings. A failure while building it
                // still sends whatever was put so far.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("error_category", auth_error.getCategory().toString());
                    obj.put("error_type", auth_error.getType().toString());

                } catch (Exception ex) {
                    Log.e("AMAZON_WRAPPER", "Error:" + ex);
                }

                UnityPlayer.UnitySendMessage(event_object_name, method_name_login_error, obj.toString());
            }

            @Override
            public void onSuccess(AuthorizeResult authorize_result) {
                // Payload is {"access_token":...,"user":{"email","user_id","user_name"}}. If a
                // step throws, the keys already put are still sent, so Unity may get the token
                // without a user object.
                JSONObject obj = new JSONObject();
                try {
                    String accessToken = authorize_result.getAccessToken();
                    obj.put("access_token", accessToken);

                    User user = authorize_result.getUser();
                    JSONObject user_json = new JSONObject();
                    user_json.put("email", user.getUserEmail());
                    user_json.put("user_id", user.getUserId());
                    user_json.put("user_name", user.getUserName());

                    obj.put("user", user_json);
                } catch (Exception ex) {
                    Log.e("AMAZON_WRAPPER", "Error:" + ex);
                }

                UnityPlayer.UnitySendMessage(event_object_name, method_name_login_success, obj.toString());
            }
        });

        // Asks only for the profile scope.
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(ProfileScope.profile())
                .build());
    }

    public static void logout() {
        // Uses the stored application context. On success an empty string is sent, not JSON,
        // unlike every other callback here.
        AuthorizationManager.signOut(application_context, new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void ignored) {
                UnityPlayer.UnitySendMessage(event_object_name, method_name_logout_success, "");
            }

            @Override
            public void onError(AuthError authError) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("error_category", authError.getCategory().toString());
                    obj.put("error_type", authError.getType().toString());

                } catch (Exception ex) {
                    Log.e("AMAZON_WRAPPER", "Error:" + ex);
                }

                // Same payload shape as the login error, sent to the logout error method.
                UnityPlayer.UnitySendMessage(event_object_name, method_name_logout_error, obj.toString());
            }
        });
    }

    /**
     * Call before login. The names are read when a callback fires, so changing them while a
     * request is pending sends its result to the new methods.
     */
    public static void setLoginCallbackNames(String success, String cancel, String error) {
        method_name_login_success = success;
        method_name_login_cancel = cancel;
        method_name_login_error = error;
    }

    /**
     * Call before logout. Like the login names, these are read only when the sign-out outcome
     * arrives.
     */
    public static void setLogoutCallbackNames(String success, String error) {
        method_name_logout_success = success;
        method_name_logout_error = error;
    }
}
