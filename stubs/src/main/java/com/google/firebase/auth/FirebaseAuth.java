// Stand-in for Firebase Auth (not served by any registry here). There is no auth server: a
// credential's token is read directly. The Google Sign-In and Facebook login stand-ins issue their
// tokens as unsigned JWTs, "header.payload." with a base64url JSON payload holding the account:
// "sub" (account id), "name", "email", "picture", "phone_number". The signed-in user takes the
// account id as its uid. Like the real SDK, the user is kept in the app's SharedPreferences, so it
// stays signed in until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

public class FirebaseAuth {

    private static final String STORE = "com.google.firebase.auth.api.Store";

    private static FirebaseAuth instance;

    private final FirebaseApp app;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The instance of the default FirebaseApp.
     */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    private SharedPreferences store() {
        return app.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String uid = store.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, store.getString("displayName", null), store.getString("email", null),
                store.getString("photoUrl", null), store.getString("phoneNumber", null));
    }

    /**
     * Signs in the account the credential's token names. The task fails when the token does not
     * name an account.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        JSONObject claims = credential == null ? null : readClaims(credential.token);
        String uid = claims == null ? "" : claims.optString("sub", "");
        if (uid.isEmpty()) {
            source.setException(new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
            return source.getTask();
        }
        final FirebaseUser user = new FirebaseUser(uid, optString(claims, "name"), optString(claims, "email"),
                optString(claims, "picture"), optString(claims, "phone_number"));
        store().edit()
                .clear()
                .putString("uid", user.getUid())
                .putString("displayName", user.getDisplayName())
                .putString("email", user.getEmail())
                .putString("photoUrl", optString(claims, "picture"))
                .putString("phoneNumber", user.getPhoneNumber())
                .putString("provider", credential.provider)
                .commit();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    public void signOut() {
        store().edit().clear().commit();
    }

    private static String optString(JSONObject claims, String name) {
        return claims.isNull(name) ? null : claims.optString(name, null);
    }

    /**
     * The payload of an unsigned JWT, or null when the token is not one.
     */
    private static JSONObject readClaims(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
