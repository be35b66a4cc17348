/*
 * Tests login through Google sign-in and Firebase. A login with no signed-in user opens the
 * sign-in screen for request 1001; its result leads to a message under login. That message holds
 * state 1 with a uid, or state 0 with the reason in ext. Logout clears the user, so the next login
 * opens the screen again.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.cocos2dx.lib.ShadowBridgeHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BridgeTestBase {

    @Before
    public void noUserYet() {
        // JUnit runs the base class's @Before first, so the activity is already running when the
        // Firebase user is signed out here.
        FirebaseAuth.getInstance().signOut();
    }

    /** Sends login, checks that the sign-in screen opens for request 1001, and answers it. */
    private JSONObject loginThroughSignIn(String accountId, String idToken) throws Exception {
        send("login", "");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The bridge must start sign-in with request code 1001, or its result would not be
        // matched.
        assertEquals(1001, signIn.requestCode);
        Intent result = new Intent();
        // Without an account id the intent carries no extras, which the bridge reports as "Google
        // sign in failed".
        if (accountId != null) {
            result.putExtra(GoogleSignIn.EXTRA_ID, accountId).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
        }
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        // The login answer arrives after work on other threads, so one idle pass is not enough;
        // waitFor keeps running the main looper until it shows up.
        waitFor(() -> !gameGot("login").isEmpty());
        return new JSONObject(gameGot("login").get(0));
    }

    @Test
    public void signInReportsUidAndASecondLoginReusesTheUser() throws Exception {
        JSONObject first = loginThroughSignIn("1234567890", "id-token-abc");
        assertEquals(1, first.getInt("state"));
        String uid = first.getString("uid");
        assertFalse(uid.isEmpty());

        send("login", "");
        // With a user already signed in, login opens no screen and answers at once. Its message is
        // the second under login, at index 1, and carries the same uid.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        JSONObject second = new JSONObject(gameGot("login").get(1));
        assertEquals(1, second.getInt("state"));
        assertEquals(uid, second.getString("uid"));
    }

    @Test
    public void failuresReportStateZeroWithTheReason() throws Exception {
        JSONObject noAccount = loginThroughSignIn(null, null);
        assertEquals(0, noAccount.getInt("state"));
        assertEquals("Google sign in failed", noAccount.getString("ext"));

        // Clearing the messages lets the next answer be read again at index 0.
        ShadowBridgeHelper.messages.clear();
        // An account with an empty id token is reported as "Google verification failed", unlike a
        // missing account.
        JSONObject noToken = loginThroughSignIn("1234567890", "");
        assertEquals(0, noToken.getInt("state"));
        assertEquals("Google verification failed", noToken.getString("ext"));
    }

    @Test
    public void afterLogoutLoginOpensSignInAgain() throws Exception {
        assertEquals(1, loginThroughSignIn("1234567890", "id-token-abc").getInt("state"));
        send("logout", "");
        send("login", "");
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
    }
}
