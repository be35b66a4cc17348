/*
 * Stand-in for Google sign-in's GoogleSignIn (play-services-auth is not served by the registry).
 * GoogleSignInOptions and GoogleSignInAccount are the real classes of play-services-base.
 * The sign-in screen belongs to the service and is not rebuilt: the result intent that comes back
 * from it carries the account's id and ID token as the extras EXTRA_ID and EXTRA_ID_TOKEN below.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    public static final String EXTRA_ID = "signin.account_id";
    public static final String EXTRA_ID_TOKEN = "signin.id_token";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "no account signed in")));
        }
        // The served GoogleSignInAccount is built by its own static factory (play-services-base
        // 17.6.0): id, ID token, email, display, given and family name, photo, expiry (s), an
        // obfuscated identifier and the granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zab(id, data.getStringExtra(EXTRA_ID_TOKEN),
                null, null, null, null, null, Long.MAX_VALUE / 1000, id, new HashSet<>());
        return Tasks.forResult(account);
    }
}
