// Stand-in for Firebase Auth (not served by any registry here). There is no auth server: a
// credential's token is read directly. The Google Sign-In and Facebook login stand-ins give as
// token the provider's sign-in result in Intent URI form (Intent.toUri), whose extras are the
// account: "id", "displayName", "email", "photoUrl". The signed-in user takes the account id as its
// uid. Like the real SDK, the user is kept in the app's SharedPreferences, so it stays signed in
// until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.net.URISyntaxException;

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
                store.getString("photoUrl", null));
    }

    /**
     * Signs in the account the credential's token names. The task fails when the token is not a
     * sign-in result.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Intent account;
        try {
            // The token is only parsed as an Intent URI, not checked with a server, so any
            // parseable token signs in; the real SDK rejects tokens the provider did not issue.
            account = Intent.parseUri(credential.token, 0);
        } catch (URISyntaxException e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired.", e));
        }
        store().edit()
                .putString("uid", account.getStringExtra("id"))
                .putString("displayName", account.getStringExtra("displayName"))
                .putString("email", account.getStringExtra("email"))
                .putString("photoUrl", account.getStringExtra("photoUrl"))
                .commit();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /**
     * Only clears the stored user; there are no auth state listeners here to tell, unlike the real
     * signOut.
     */
    public void signOut() {
        store().edit().clear().commit();
    }
}
