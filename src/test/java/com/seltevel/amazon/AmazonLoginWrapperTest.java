/*
 * Robolectric tests that drive the Amazon login wrapper's login and logout calls and check the
 * messages it hands to the stubbed UnityPlayer. That stub's sent list holds one string array per
 * message: target object, method name and payload. setUp clears the list and registers the object
 * and callback names. The stubbed AuthorizationManager's account or failure, set during a test,
 * decides which callback each later call produces. tearDown resets both so the next test starts
 * with no account and no failure.
 */
package com.seltevel.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmazonLoginWrapperTest {
    @Before
    public void setUp() {
        // Tests index sent from position 0, so messages left by an earlier test would shift every
        // expected position.
        UnityPlayer.sent.clear();
        // "Amazon" becomes the first element of every message, which the success message's check
        // relies on.
        AmazonLoginWrapper.initWrapper(RuntimeEnvironment.getApplication(), "Amazon");
        AmazonLoginWrapper.setLoginCallbackNames("Success", "Cancel", "Error");
        AmazonLoginWrapper.setLogoutCallbackNames("OutSuccess", "OutError");
    }

    @After
    public void tearDown() {
        AuthorizationManager.setAccount(null, null, null);
        AuthorizationManager.setFailure(null, null);
    }

    @Test
    public void loginSendsTheTokenAndUserOrTheCancellation() throws Exception {
        // No account is set yet, so this login reports Cancel, with a payload that has a
        // description field, instead of Success.
        AmazonLoginWrapper.login();
        AuthorizationManager.setAccount("ann@example.com", "amzn1.account.ANN", "Ann");
        AmazonLoginWrapper.login();

        assertEquals(2, UnityPlayer.sent.size());
        assertEquals("Cancel", UnityPlayer.sent.get(0)[1]);
        assertTrue(new JSONObject(UnityPlayer.sent.get(0)[2]).has("description"));
        String[] success = UnityPlayer.sent.get(1);
        assertEquals("Amazon", success[0]);
        assertEquals("Success", success[1]);
        JSONObject json = new JSONObject(success[2]);
        assertTrue(json.getString("access_token").length() > 0);
        assertEquals("ann@example.com", json.getJSONObject("user").getString("email"));
        assertEquals("amzn1.account.ANN", json.getJSONObject("user").getString("user_id"));
        assertEquals("Ann", json.getJSONObject("user").getString("user_name"));
    }

    @Test
    public void logoutSendsAnEmptySuccessOrTheErrorCategoryAndType() throws Exception {
        AmazonLoginWrapper.logout();
        // The failure stays set, so the logout after it reports OutError and the following login
        // reports Error with the same category and type JSON.
        AuthorizationManager.setFailure("NETWORK", "ERROR_IO");
        AmazonLoginWrapper.logout();
        AmazonLoginWrapper.login();

        // A successful logout sends an empty string, not a JSON object.
        assertArrayEquals(new String[] {"Amazon", "OutSuccess", ""}, UnityPlayer.sent.get(0));
        assertEquals("OutError", UnityPlayer.sent.get(1)[1]);
        JSONObject error = new JSONObject(UnityPlayer.sent.get(1)[2]);
        assertEquals("NETWORK", error.getString("error_category"));
        assertEquals("ERROR_IO", error.getString("error_type"));
        assertEquals("Error", UnityPlayer.sent.get(2)[1]);
        assertEquals(error.toString(), new JSONObject(UnityPlayer.sent.get(2)[2]).toString());
    }
}
