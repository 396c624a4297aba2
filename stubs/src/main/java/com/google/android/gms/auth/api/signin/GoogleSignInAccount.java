// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served by any
// registry here): the account a sign-in result carries (see Auth).
package com.google.android.gms.auth.api.signin;

/**
 * Has no getEmail, getDisplayName or getPhotoUrl, unlike the real account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /**
     * The sign-in result naming the account (see Auth), which Firebase Auth reads.
     */
    public String getIdToken() {
        return idToken;
    }
}
