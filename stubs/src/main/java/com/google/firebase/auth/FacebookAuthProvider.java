// Stand-in for Firebase Auth's FacebookAuthProvider (not served by any registry here): wraps a
// Facebook access token in an AuthCredential.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
