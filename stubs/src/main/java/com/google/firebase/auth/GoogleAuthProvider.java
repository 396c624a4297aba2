// Stand-in for Firebase Auth's GoogleAuthProvider (not served by any registry here): wraps the ID
// token of a Google Sign-In account in an AuthCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * The ID token names the account (see FirebaseAuth); the access token is not needed when an ID
     * token is given.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
