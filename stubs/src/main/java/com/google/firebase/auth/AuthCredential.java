// Stand-in for Firebase Auth's AuthCredential (not served by any registry here): the provider's
// token that FirebaseAuth.signInWithCredential turns into a signed-in user.
package com.google.firebase.auth;

/**
 * Carries no provider name, unlike the real credential, whose getProvider names Google or
 * Facebook.
 */
public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
