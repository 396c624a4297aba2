// Stand-in for Google Sign-In's Auth entry point (play-services-auth is not served by any registry
// here). getSignInIntent gives an intent for the sign-in screen, action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN" in the app's package; no activity here answers it,
// so whoever plays the user (a test through Robolectric's shadowOf(activity).receiveResult) returns
// the chosen account as the result Intent's extras:
//   "id" (required), "email", "displayName", "photoUrl"; optional "idToken".
// getSignInResultFromIntent reads the account from them. Without "idToken" the account's ID token
// is issued here as an unsigned JWT, "header.payload." with a base64url JSON payload of "sub" (the
// id), "email", "name" and "picture", which the Firebase Auth stand-in reads. A result without an
// "id" is a failed sign-in (status 12500, SIGN_IN_FAILED).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.nio.charset.Charset;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new SignInHub();

    private Auth() {
    }

    private static final class SignInHub implements GoogleSignInApi {

        private static final int SIGN_IN_FAILED = 12500;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .setPackage(client.getContext().getPackageName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null || id.isEmpty()) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
            }
            String idToken = data.getStringExtra("idToken");
            if (idToken == null) {
                idToken = issueIdToken(id, data.getStringExtra("email"), data.getStringExtra("displayName"),
                        data.getStringExtra("photoUrl"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id, idToken), Status.RESULT_SUCCESS);
        }

        /**
         * The stand-in keeps no grant between sign-ins, so there is nothing to revoke.
         */
        @Override
        public void revokeAccess(GoogleApiClient client) {
        }

        private static String issueIdToken(String id, String email, String name, String picture) {
            try {
                JSONObject claims = new JSONObject();
                claims.put("iss", "accounts.google.com");
                claims.put("sub", id);
                claims.put("email", email);
                claims.put("name", name);
                claims.put("picture", picture);
                return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static String encode(String json) {
            return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }
}
