// Stand-in for Firebase Auth's AuthCredential (not served by any registry here): the provider and
// the provider's token that FirebaseAuth.signInWithCredential turns into a signed-in user.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
