// Stand-in for Google Sign-In's Auth entry point (play-services-auth is not served by any registry
// here). getSignInIntent gives an intent for the sign-in screen, action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN" in the app's package; no activity here answers it,
// so whoever plays the user (a test through Robolectric's shadowOf(activity).receiveResult) returns
// the chosen account as the result Intent's extras:
//   "id" (required), "displayName", "email", "photoUrl".
// getSignInResultFromIntent reads the account from them; its ID token is that result in Intent URI
// form (Intent.toUri), which the Firebase Auth stand-in reads the account from. A result without
// an "id" is a failed sign-in (status 12500, SIGN_IN_FAILED).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new SignInHub();

    private static final class SignInHub implements GoogleSignInApi {

        private static final int SIGN_IN_FAILED = 12500;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .setPackage(client.getContext().getPackageName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data.getStringExtra("id");
            if (id == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
            }
            // Only the id and the result's URI go into the account; the real account also carries
            // the display name, email and photo.
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.toUri(0)), Status.RESULT_SUCCESS);
        }

        /**
         * The stand-in keeps no grant between sign-ins, so there is nothing to revoke.
         */
        @Override
        public void revokeAccess(GoogleApiClient client) {
        }
    }
}
